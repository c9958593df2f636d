/*
 * Runs the welcome screen: three feature icons act as a single-choice toggle group, plus language
 * and settings drop-downs and a Continue button to LoginActivity. Tapping a selected icon
 * deselects it. Tapping another icon clears all selections first and then selects it, which swaps
 * in its selected drawable, raises it 30 px and shows its tooltip. mHandler hides the tooltip
 * after 5 seconds; that hides only the text, and the icon stays selected and raised.
 * mSelectedButtons is the shared selection state, and tapping the root layout clears it.
 */
package com.soltara.wallet.main.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltara.wallet.main.R;

import java.util.HashSet;
import java.util.Set;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

    private View mSettingSelect;
    private View mLanguageSelect;
    private TextView mTvTooltip;
    private ImageView mIvLightning;
    private ImageView mIvSecurity;
    private ImageView mIvHardware;

    /**
     * Built on the main thread during field initialisation, so its callbacks run on the UI thread;
     * it only serves the tooltip auto-hide.
     */
    private Handler mHandler = new Handler();

    /**
     * These codes are stored in mSelectedButtons and mapped back to views by getButtonView and to
     * drawables by updateButtonImage; a new icon needs a case in both.
     */
    private static final int BUTTON_SECURITY = 1;
    private static final int BUTTON_LIGHTNING = 2;
    private static final int BUTTON_HARDWARE = 3;

    /**
     * In practice holds at most one code, because selectButton runs only after clearAllSelections.
     */
    private final Set<Integer> mSelectedButtons = new HashSet<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void initView() {
        findViewById(R.id.ll_aw_language).setOnClickListener(this);
        findViewById(R.id.iv_aw_setting).setOnClickListener(this);
        mIvSecurity = findViewById(R.id.iv_ave_security);
        mIvSecurity.setOnClickListener(this);
        mIvLightning = findViewById(R.id.iv_ave_lightning);
        mIvLightning.setOnClickListener(this);
        mIvHardware = findViewById(R.id.iv_ave_hardware);
        mIvHardware.setOnClickListener(this);
        findViewById(R.id.tv_aw_continue).setOnClickListener(this);
        // The root layout gets the taps that no child consumes, which is how a tap on empty space
        // clears the selection.
        findViewById(R.id.rl_aw_root).setOnClickListener(this);
        mSettingSelect = findViewById(R.id.ll_aw_setting_select);
        mLanguageSelect = findViewById(R.id.ll_aw_language_select);
        mTvTooltip = findViewById(R.id.tv_aw_tooltip_text);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_aw_language) {
            // Each drop-down toggles on its own; opening one does not close the other.
            mLanguageSelect.setVisibility(mLanguageSelect.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.iv_aw_setting) {
            mSettingSelect.setVisibility(mSettingSelect.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.iv_ave_security) {
            handleButtonClick(BUTTON_SECURITY, mIvSecurity, R.string.info_welcome_security);
        } else if (id == R.id.iv_ave_lightning) {
            handleButtonClick(BUTTON_LIGHTNING, mIvLightning, R.string.info_welcome_lightning);
        } else if (id == R.id.iv_ave_hardware) {
            handleButtonClick(BUTTON_HARDWARE, mIvHardware, R.string.info_welcome_hardware);
        } else if (id == R.id.rl_aw_root) {
            // Clicked on root layout, clear all selections
            clearAllSelections();
        } else if (id == R.id.tv_aw_continue) {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    // Handle button click
    private void handleButtonClick(int buttonCode, ImageView buttonView, int infoResId) {
        // Example: with Security selected, tapping Lightning finds no Lightning code, so Security
        // is lowered and cleared, then Lightning is raised; tapping Lightning again takes the
        // deselect branch.
        if (mSelectedButtons.contains(buttonCode)) {
            // If clicking on the selected button, deselect it
            deselectButton(buttonCode, buttonView);
        } else {
            // If another button is clicked, clear all selections
            clearAllSelections();
            // Select the new button
            selectButton(buttonCode, buttonView, infoResId);
        }
    }

    // Select a button and show the info popup
    private void selectButton(int buttonCode, ImageView buttonView, int infoResId) {
        mSelectedButtons.add(buttonCode);
        updateButtonImage(buttonCode, true);
        // Moves the icon from its layout position up 30 px; with fill-after set, it stays drawn
        // there after the 300 ms animation.
        animateButton(buttonView, 0, -30);
        showInfoPopup(infoResId);
    }

    // Deselect a button and hide the info popup
    private void deselectButton(int buttonCode, ImageView buttonView) {
        mSelectedButtons.remove(buttonCode);
        updateButtonImage(buttonCode, false);
        animateButton(buttonView, -30, 0);
        hideTooltip();
    }

    // Clear all selections
    private void clearAllSelections() {
        // The set is cleared only after the loop, because removing elements while iterating with
        // for-each would throw ConcurrentModificationException.
        for (int buttonCode : mSelectedButtons) {
            ImageView buttonView = getButtonView(buttonCode);
            // getButtonView returns null only for a code outside the three cases, so such a code
            // gets no animation.
            if (buttonView != null) {
                animateButton(buttonView, -30, 0);
            }
            updateButtonImage(buttonCode, false);
        }
        mSelectedButtons.clear();
        hideTooltip();
    }

    // Get the ImageView based on the button code
    private ImageView getButtonView(int buttonCode) {
        switch (buttonCode) {
            case BUTTON_SECURITY:
                return mIvSecurity;
            case BUTTON_LIGHTNING:
                return mIvLightning;
            case BUTTON_HARDWARE:
                return mIvHardware;
            default:
                return null;
        }
    }

    // Update button image based on selection state
    private void updateButtonImage(int buttonCode, boolean isSelected) {
        int resId;
        // No default case, so an unknown code changes no image.
        switch (buttonCode) {
            case BUTTON_SECURITY:
                resId = isSelected ? R.drawable.ic_welcome1_security_selected : R.drawable.ic_welcome1_security;
                mIvSecurity.setImageResource(resId);
                break;
            case BUTTON_LIGHTNING:
                resId = isSelected ? R.drawable.ic_welcome2_lightning_selected : R.drawable.ic_welcome2_lightning;
                mIvLightning.setImageResource(resId);
                break;
            case BUTTON_HARDWARE:
                resId = isSelected ? R.drawable.ic_welcome3_hardware_selected : R.drawable.ic_welcome3_hardware;
                mIvHardware.setImageResource(resId);
                break;
        }
    }

    // Animate button position
    private void animateButton(View view, float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(
                0, 0,
                fromY, toY);
        animation.setDuration(300);
        // Keeps the end position after the animation finishes; only the drawing moves, not the
        // view's layout bounds.
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    // Show info popup
    private void showInfoPopup(int infoResId) {
        mTvTooltip.setVisibility(View.VISIBLE);
        mTvTooltip.setText(infoResId);

        // Remove any pending hide callbacks
        mHandler.removeCallbacksAndMessages(null);

        // Hide the popup after 5 seconds
        mHandler.postDelayed(this::hideTooltip, 5000);
    }

    // Hide tooltip
    private void hideTooltip() {
        // Skips hiding if initView has not yet assigned the tooltip view.
        if (mTvTooltip != null) {
            mTvTooltip.setVisibility(View.GONE);
        }
    }
}
