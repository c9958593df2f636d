/*
 * Base for the app's screens. onCreate sets up an edge-to-edge window with a transparent status
 * bar and light status-bar icons, inflates the layout from getLayoutId, and then calls initView
 * and initData in that order. It also provides a shared title bar, toasts, and a single reused
 * LoadingDialog whose success and error callbacks forward to overridable hooks.
 */
package com.soltara.wallet.main.ui.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.soltara.wallet.main.R;
import com.soltara.wallet.main.ui.dialog.LoadingDialog;

public abstract class BaseActivity extends AppCompatActivity {
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Together with setDecorFitsSystemWindows(false) below, this lets layouts draw behind the
        // system bars, so they must handle insets themselves.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, false);
        // Clearing the light-status-bar flag gives light icons for dark backgrounds. Android 11
        // and later do this through the insets controller with appearance 0 under that mask, and
        // Android 6 to 10 through the older system UI flag; earlier versions have no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = window.getInsetsController();
            if (controller != null) {
                controller.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            int flags = decorView.getSystemUiVisibility();
            decorView.setSystemUiVisibility(flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        window.setStatusBarColor(Color.TRANSPARENT);
        // The layout is set first, so subclasses can look up views in initView. initData runs
        // after initView, so the fields set there are ready.
        setContentView(getLayoutId());
        initView();
        initData();
    }


    /**
     * Title bar without a right-hand icon.
     */
    protected void setTitleBar(int titleResId) {
        setTitleBar(titleResId, 0);
    }

    /**
     * The layout must contain tv_vtb_title, iv_vtb_menu and iv_vtb_back; otherwise findViewById
     * returns null and these calls throw. A rightResId of 0 hides the menu icon, and any other
     * drawable id shows it.
     */
    protected void setTitleBar(int titleResId, int rightResId) {
        ((TextView) findViewById(R.id.tv_vtb_title)).setText(titleResId);
        if (rightResId == 0) {
            findViewById(R.id.iv_vtb_menu).setVisibility(View.GONE);
        } else {
            findViewById(R.id.iv_vtb_menu).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.iv_vtb_menu)).setImageResource(rightResId);
        }

        findViewById(R.id.iv_vtb_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The listener is attached even when the icon is hidden. A gone view cannot be tapped, so
        // clickMenu fires only when an icon was given.
        findViewById(R.id.iv_vtb_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickMenu();
            }
        });
    }

    /**
     * Does nothing by default; subclasses override it to react to the title bar's menu icon.
     */
    protected void clickMenu() {

    }


    public void showToast(String text) {
        Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int textID) {
        Toast.makeText(BaseActivity.this, getString(textID), Toast.LENGTH_SHORT).show();
    }

    protected void showLoadingDialog() {
        showLoadingDialog(R.string.loading);
    }

    /**
     * The dialog is created on the first call and reused after that, so later calls only change
     * its title. The callback passed here is bound once per dialog instance.
     */
    protected void showLoadingDialog(int titleResId) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this, titleResId, new LoadingDialog.DialogCallBack() {
                @Override
                public void success(String message) {
                    dialogSuccess();
                }

                @Override
                public void error(String message) {
                    dialogError();
                }
            });
        } else {
            mLoadingDialog.setTitle(titleResId);
        }
        mLoadingDialog.show();
    }

    /**
     * Only hides the dialog and keeps the instance for reuse. An IllegalArgumentException from
     * hide is ignored instead of crashing the screen.
     */
    protected void hideLoadingDialog() {
        if (mLoadingDialog != null) {
            try {
                mLoadingDialog.hide();
            } catch (IllegalArgumentException e) {

            }
        }
    }

    /**
     * Does nothing if no loading dialog has been shown yet, or if it was already dismissed.
     */
    protected void showDialogSuccess() {
        if (mLoadingDialog != null) {
            try {

                mLoadingDialog.showSuccess();
            } catch (IllegalArgumentException e) {

            }
        }
    }

    protected void showDialogError() {
        if (mLoadingDialog != null) {
            try {
                mLoadingDialog.showError();
            } catch (IllegalArgumentException e) {

            }
        }
    }

    /**
     * Hooks run from the dialog's success and error callbacks; they stay empty unless a subclass
     * overrides them.
     */
    protected void dialogSuccess() {
    }

    protected void dialogError() {
    }


    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity is torn down.
        dismissLoadingDialog();
        super.onDestroy();
    }

    /**
     * Setting the field to null in finally makes the next showLoadingDialog build a fresh dialog,
     * even if dismiss threw.
     */
    protected void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            try {
                mLoadingDialog.dismiss();
            } catch (IllegalArgumentException e) {

            } finally {
                mLoadingDialog = null;
            }
        }
    }


    /**
     * Layout resource that onCreate inflates before initView runs.
     */
    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

}
