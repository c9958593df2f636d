/*
 * Runs the profile screen: row taps open other screens, and this screen handles picking a new
 * avatar and editing the display name. An avatar tap goes through checkPermission, which opens the
 * picker at once or asks for runtime permissions. The permission callback re-checks the whole set
 * and then opens the picker or shows a toast. Picker and name-editor results both come back
 * through onActivityResult, told apart by request code. The chosen image path is drawn with Glide,
 * and the returned name is written into mTVName; only the views change here, and nothing is saved.
 */
package com.soltara.wallet.main.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.language.LanguageConfig;
import com.luck.picture.lib.language.PictureLanguageUtils;
import com.soltara.wallet.main.R;
import com.soltara.wallet.main.utils.GlideEngine;

import java.util.ArrayList;

public class UserSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult to recognise this
     * screen's own request.
     */
    private static final int REQUEST_CODE_PERMISSION = 100;
    /**
     * Filled once at class load by the static block below; on Android 13 (TIRAMISU) and later,
     * image access is READ_MEDIA_IMAGES instead of READ_EXTERNAL_STORAGE.
     */
    private static String[] REQUIRED_PERMISSIONS;
    /**
     * Request code for the picture selector; onActivityResult tells results apart only by code, so
     * it must stay different from EDIT_NAME_ACTIVITY_RESULT (1001).
     */
    int REQUEST_CODE_AVATAR = 1000;
    private static final int EDIT_NAME_ACTIVITY_RESULT = 1001;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            REQUIRED_PERMISSIONS = new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,  // 读取图片权限
                    Manifest.permission.CAMERA
            };
        } else {
            REQUIRED_PERMISSIONS = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            };
        }
    }

    private TextView mTVName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_setting;
    }

    @Override
    protected void initView() {
        setTitleBar(R.string.title_my_profile);
        // Kept as a field because onActivityResult rewrites it; the avatar view is looked up again
        // on each load.
        mTVName = findViewById(R.id.iv_aca_name);
        findViewById(R.id.ll_as_editpp).setOnClickListener(this);
        findViewById(R.id.ll_as_editname).setOnClickListener(this);
        findViewById(R.id.ll_as_book).setOnClickListener(this);
        findViewById(R.id.ll_as_loginset).setOnClickListener(this);
        findViewById(R.id.ll_as_paymentset).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_as_editname) {
            Intent intent = new Intent(this, EditTextActivity.class);
            intent.putExtra("type", 0);
            // The edited name comes back in onActivityResult under EDIT_NAME_ACTIVITY_RESULT.
            startActivityForResult(intent, EDIT_NAME_ACTIVITY_RESULT);
        } else if (id == R.id.ll_as_editpp) {
            checkPermission();
        } else if (id == R.id.ll_as_loginset) {
            startActivity(new Intent(this, LoginSettingActivity.class));
        } else if (id == R.id.ll_as_paymentset) {
            startActivity(new Intent(this, PaymentSetActivity.class));
        } else if (id == R.id.ll_as_book) {
            startActivity(new Intent(this, ContactListActivity.class));
        }
    }

    /**
     * If every permission is already granted, the picker opens at once; on API 23+ a runtime
     * request is made instead and the flow continues in onRequestPermissionsResult; below API 23 a
     * missing permission leads to no action.
     */
    private void checkPermission() {
        if (hasRequiredPermissions()) {
            openPicture();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSION);
        }
    }

    private void openPicture() {
        // Sets the picker's UI language to English before the gallery is created.
        PictureLanguageUtils.setAppLanguage(this, LanguageConfig.ENGLISH, LanguageConfig.SYSTEM_LANGUAGE);
        // Opens an image-only gallery with a camera entry and a limit of one item; the selection
        // returns to onActivityResult under REQUEST_CODE_AVATAR.
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.create())
                .isDisplayCamera(true)
                .setMaxSelectNum(1)  // 只选它一个
                .forResult(REQUEST_CODE_AVATAR);
    }

    /**
     * Receive the selected image or the edited name
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each handled branch returns; any resultCode other than RESULT_OK, such as a cancel,
        // falls through and leaves the views unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_AVATAR && resultCode == Activity.RESULT_OK) {
            ArrayList<LocalMedia> selectList = PictureSelector.obtainSelectorList(data);
            // An empty or null list is ignored; with setMaxSelectNum(1), index 0 is the only
            // possible pick.
            if (selectList != null && !selectList.isEmpty()) {
                LocalMedia media = selectList.get(0);
                String path = media.getPath();
                loadAvatar(path);
            }
            return;
        }
        if (requestCode == EDIT_NAME_ACTIVITY_RESULT && resultCode == Activity.RESULT_OK) {
            /* 获取 name */
            String name = data.getAction();
            // The new name is read from the returned intent's action string and shown as is.
            mTVName.setText(name);
            return;
        }
    }

    /**
     * 加载头像
     */
    private void loadAvatar(String avatarUrl) {
        // Loads the local file path with a circular crop into the avatar ImageView.
        Glide.with(this).load(avatarUrl)
                .circleCrop()
                .into((ImageView) findViewById(R.id.iv_as_pp));
    }


    /**
     * Returns false at the first permission that is not granted and true only if all are; it is
     * queried fresh on each call, so grants made in system settings are picked up.
     */
    private boolean hasRequiredPermissions() {
        // 检查权限
        for (String permission : REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 权限申请结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSION) {
            // Re-checks the full set rather than reading grantResults, so a partial grant (for
            // example camera denied) shows the toast and keeps the picker closed.
            if (hasRequiredPermissions()) {
                openPicture();
            } else {
                Toast.makeText(this, R.string.toast_photo_permission, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
