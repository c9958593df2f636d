/*
 * Flips a password field between masked and plain text and swaps the eye icon to match. The
 * current transformation method decides the direction, so the first call on a masked field reveals
 * it.
 */
package com.soltara.wallet.main.utils;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;

import com.soltara.wallet.main.R;

public class ViewUtil {

    /**
     * Toggles the field between hidden and shown text, keeping the cursor at the end.
     */
    public static void setPasswordVisibility(EditText editText, ImageView eye) {
        // Any other method, including none at all, counts as shown text, so such a field gets
        // masked and the closed-eye icon.
        if (editText.getTransformationMethod() instanceof PasswordTransformationMethod) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            eye.setImageResource(R.drawable.ic_eye_open);
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            eye.setImageResource(R.drawable.ic_eye_closed);
        }
        editText.setSelection(editText.getText().length());
    }
}
