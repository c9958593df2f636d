package com.soltara.wallet.main.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.soltara.wallet.main.R;

/**
 * A title, a message and two buttons; each button hands the dialog to the callback.
 */
public class DuaButtonDialog extends Dialog {

    public interface DialogCallBack {
        void left(Dialog dialog);

        void right(Dialog dialog);
    }

    public DuaButtonDialog(Context context, int title, int message, int left, int right, DialogCallBack callBack) {
        this(context, context.getString(title), context.getString(message), context.getString(left), context.getString(right), callBack);
    }

    public DuaButtonDialog(Context context, String title, String message, String left, String right, DialogCallBack callBack) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_dua_button);
        ((TextView) findViewById(R.id.tv_ddb_title)).setText(title);
        ((TextView) findViewById(R.id.tv_ddb_message)).setText(message);
        TextView tvLeft = findViewById(R.id.tv_ddb_left);
        TextView tvRight = findViewById(R.id.tv_ddb_right);
        tvLeft.setText(left);
        tvRight.setText(right);
        tvLeft.setOnClickListener(v -> callBack.left(this));
        tvRight.setOnClickListener(v -> callBack.right(this));
    }
}
