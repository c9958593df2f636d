#!/usr/bin/env bash
# Runs inside target/: unpacks the AARs, adapts their resources to Debian's aapt 1, puts their
# classes on the class path and writes R for the app and every library, plus resources.ap_.
set -euo pipefail
shopt -s nullglob
res_args=() packages=()
for aar in aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  for f in "$dir"/res/values*/*.xml; do
    sed -i -E -e 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' "$f"
  done
  for f in "$dir"/res/layout*/*.xml; do sed -i 's#"@id/#"@+id/#g' "$f"; done
  if [[ -f $dir/classes.jar ]]; then unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d classes; fi
  if [[ -d $dir/res ]]; then
    res_args+=(-S "$dir/res")
    if [[ -s $dir/R.txt ]]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  fi
done
mkdir -p generated-sources/r
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J generated-sources/r -M ../src/main/AndroidManifest.xml -S ../src/main/res \
  "${res_args[@]}" --auto-add-overlay --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_
