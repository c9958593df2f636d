/*
 * About screen with an update check and contact links for email, Telegram and WhatsApp. Its state
 * lives in the shared static MainActivity.mCheckVersionBean. A bean with code 0 and non-null data
 * shows the version badge and lets the update row open the upgrade dialog directly. Otherwise,
 * tapping the row queries the server and stores the reply in that same field. On Android 8 and
 * later, installing first goes through an unknown-sources permission check, and then FileUtil
 * downloads the APK.
 */
package com.soltara.wallet.main.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.soltara.wallet.main.R;
import com.soltara.wallet.main.network.HttpUtils;
import com.soltara.wallet.main.network.dataBean.CheckVersionBean;
import com.soltara.wallet.main.ui.dialog.DuaButtonDialog;
import com.soltara.wallet.main.utils.FileUtil;
import com.soltara.wallet.main.utils.GsonUtil;
import com.soltara.wallet.main.utils.ShareUtil;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {


    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initView() {
        setTitleBar(R.string.info_about_us);

        findViewById(R.id.ll_abu_update).setOnClickListener(this);
        findViewById(R.id.ll_abu_email).setOnClickListener(this);
        findViewById(R.id.ll_abu_tg).setOnClickListener(this);
        findViewById(R.id.ll_abu_whatsapp).setOnClickListener(this);

        // The badge reflects whatever check ran before this screen opened; no request is made
        // here.
        if (MainActivity.mCheckVersionBean.code == 0 && MainActivity.mCheckVersionBean.data != null) {
            findViewById(R.id.iv_as_version).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.iv_as_version).setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_abu_update) {
            // Reuses an earlier positive result instead of asking the server again.
            if (MainActivity.mCheckVersionBean.code == 0 && MainActivity.mCheckVersionBean.data != null) {
                showUpdateDialog();
            } else {
                checkVersion();
            }

        } else if (id == R.id.ll_abu_email) {
            ShareUtil.openEmail(this);
        } else if (id == R.id.ll_abu_tg) {
            ShareUtil.openTelegram(this);
        } else if (id == R.id.ll_abu_whatsapp) {
            ShareUtil.openWhatsApp(this);
        }
    }

    //检查版本
    private void checkVersion() {
        // The current version code is appended to the path, so version code 12 requests
        // /public/check/v12. No query map is sent.
        HttpUtils.getAsync("/public/check/v" + FileUtil.getVersionCode(this), null, new HttpUtils.Callback() {
            @Override
            public void onSuccess(String json) {
                // Replaces the shared bean, so any later read of MainActivity.mCheckVersionBean
                // gets this reply.
                MainActivity.mCheckVersionBean = GsonUtil.fromJson(json, CheckVersionBean.class);
                if (MainActivity.mCheckVersionBean.code == 0 && MainActivity.mCheckVersionBean.data != null) {
                    findViewById(R.id.iv_as_version).setVisibility(View.VISIBLE);
                    showUpdateDialog();
                } else {
                    // A non-zero code or missing data is reported to the user as already being on
                    // the latest version.
                    showToast(R.string.toast_latest_version);
                }
            }

            @Override
            public void onFailure(Exception e) {
                showToast(R.string.toast_network_error);
            }
        });
    }


    //弹出更新弹窗
    private void showUpdateDialog() {
        // For a forced update, the left button reads finish and closes the activity; otherwise it
        // reads cancel and only dismisses the dialog. The right button starts the install flow and
        // then dismisses the dialog.
        DuaButtonDialog dialog = new DuaButtonDialog(this, getString(R.string.dialog_new_version_title), MainActivity.mCheckVersionBean.data.description, getString(MainActivity.mCheckVersionBean.data.is_force_update ? R.string.finish : R.string.cancel), getString(R.string.dialog_upgrade), new DuaButtonDialog.DialogCallBack() {
            @Override
            public void left(Dialog dialog) {
                if (MainActivity.mCheckVersionBean.data.is_force_update) {
                    finish();
                } else {
                    dialog.dismiss();
                }
            }

            @Override
            public void right(Dialog dialog) {
                startUpdateProcess();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //启动更新流程，先判断安装权限，再执行下载安装
    private void startUpdateProcess() {
        // Android 8 and later require the per-app install-unknown-apps permission before an APK
        // can be installed. Older versions go straight to the download.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (!getPackageManager().canRequestPackageInstalls()) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName()));
                // Request code 100 links the settings screen's return to onActivityResult, which
                // retries the download.
                startActivityForResult(intent, 100);
            } else {
                FileUtil.downloadApk(this, "update.apk", MainActivity.mCheckVersionBean.data.download_url);
            }
        } else {
            FileUtil.downloadApk(this, "update.apk", MainActivity.mCheckVersionBean.data.download_url);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored and the permission is read again instead. If it is still not
        // granted, nothing happens and the user must tap upgrade again.
        if (requestCode == 100 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (getPackageManager().canRequestPackageInstalls()) {
                FileUtil.downloadApk(this, "update.apk", MainActivity.mCheckVersionBean.data.download_url);
            }
        }
    }
}
