package com.soltara.wallet.main.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.soltara.wallet.main.R;

/**
 * A spinner with a title; showSuccess and showError show the outcome for a second, then dismiss
 * and report it.
 */
public class LoadingDialog extends Dialog {
    private final DialogCallBack mCallBack;
    private final View mProgress;
    private final TextView mTvTitle;
    private final TextView mTvResult;

    public interface DialogCallBack {
        void success(String message);

        void error(String message);
    }

    public LoadingDialog(Context context, int titleResId, DialogCallBack callBack) {
        super(context);
        mCallBack = callBack;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        setCancelable(false);
        mProgress = findViewById(R.id.pb_dl_progress);
        mTvTitle = findViewById(R.id.tv_dl_title);
        mTvResult = findViewById(R.id.tv_dl_result);
        mTvTitle.setText(titleResId);
    }

    @Override
    public void setTitle(int titleId) {
        mTvTitle.setText(titleId);
    }

    @Override
    public void show() {
        mProgress.setVisibility(View.VISIBLE);
        mTvTitle.setVisibility(View.VISIBLE);
        mTvResult.setVisibility(View.GONE);
        super.show();
    }

    public void showSuccess() {
        showResult(R.string.dialog_success, () -> mCallBack.success(null));
    }

    public void showError() {
        showResult(R.string.dialog_failed, () -> mCallBack.error(null));
    }

    private void showResult(int wordResId, Runnable report) {
        super.show();
        mProgress.setVisibility(View.GONE);
        mTvTitle.setVisibility(View.GONE);
        mTvResult.setText(wordResId);
        mTvResult.setVisibility(View.VISIBLE);
        mTvResult.postDelayed(() -> {
            dismiss();
            report.run();
        }, 1000);
    }
}
