/*
 * Drives the profile, address book and about screens. The test starts each next screen itself from
 * the intent the previous one launched. Results are handed back with receiveResult, because
 * Robolectric does not route them between activities started separately.
 */
package com.soltara.wallet.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.soltara.wallet.main.ui.activity.AboutUsActivity;
import com.soltara.wallet.main.ui.activity.ContactListActivity;
import com.soltara.wallet.main.ui.activity.CreateAddressActivity;
import com.soltara.wallet.main.ui.activity.EditPayPsdVerifyActivity;
import com.soltara.wallet.main.ui.activity.EditPsdActivity;
import com.soltara.wallet.main.ui.activity.EditTextActivity;
import com.soltara.wallet.main.ui.activity.EnableGAActivity;
import com.soltara.wallet.main.ui.activity.LoginSettingActivity;
import com.soltara.wallet.main.ui.activity.PaymentSetActivity;
import com.soltara.wallet.main.ui.activity.UserSettingActivity;
import com.soltara.wallet.main.ui.activity.VerifyEmailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

public class ProfileTest extends ServerTestBase {

    @Test
    public void profileTakesTheNewNameAndAvatarAndOpensTheSettings() throws Exception {
        UserSettingActivity profile = start(UserSettingActivity.class);
        click(profile, R.id.ll_as_editname);
        Intent editName = next(profile);
        EditTextActivity edit = start(EditTextActivity.class, editName);
        type(edit, R.id.aen_et_name, "Neo");
        click(edit, R.id.aen_tv_save);
        // The edit screen's result intent is delivered to the profile by hand, and the name label
        // must then show the new name.
        shadowOf(profile).receiveResult(editName, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("Neo", text(profile, R.id.iv_aca_name));

        // With both permissions granted, the avatar row starts the picker, whose intent next()
        // returns.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        // The picker ignores a call that comes too soon after the last, counted from the clock's start.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        click(profile, R.id.ll_as_editpp);
        Intent picker = next(profile);
        // A real 8 by 8 PNG is written so the chosen file can actually be decoded into the avatar.
        File photo = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        ArrayList<LocalMedia> chosen = new ArrayList<>();
        chosen.add(media);
        ImageView avatar = profile.findViewById(R.id.iv_as_pp);
        // putIntentResult builds the result intent the picker library returns for the single
        // chosen file.
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(chosen));
        // Loading is asynchronous. The avatar counts as replaced once its drawable no longer comes
        // from the ic_avatar resource.
        waitFor(() -> avatar.getDrawable() != null && shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.ic_avatar);

        click(profile, R.id.ll_as_loginset);
        assertOpens(LoginSettingActivity.class, next(profile));
        click(profile, R.id.ll_as_paymentset);
        assertOpens(PaymentSetActivity.class, next(profile));
        // The settings screens are started directly, and each row is checked only for the screen
        // it opens.
        LoginSettingActivity login = start(LoginSettingActivity.class);
        click(login, R.id.ll_als_password);
        assertOpens(EditPsdActivity.class, next(login));
        click(login, R.id.ll_als_ga);
        assertOpens(EnableGAActivity.class, next(login));
        PaymentSetActivity payment = start(PaymentSetActivity.class);
        click(payment, R.id.ll_aps_change_pin);
        assertOpens(EditPayPsdVerifyActivity.class, next(payment));
        click(payment, R.id.ll_aps_forgot_pin);
        assertOpens(VerifyEmailActivity.class, next(payment));
    }

    /** The save button is wired by android:onClick in the layout. */
    private static void clickSave(Activity activity) {
        ArrayList<View> found = new ArrayList<>();
        // Finds the button by its label text. get(0) throws if no view carries that text, and the
        // first match is taken if several do.
        activity.getWindow().getDecorView().findViewsWithText(found, string(R.string.info_save), View.FIND_VIEWS_WITH_TEXT);
        // Earlier toasts are cleared first, so any toast seen afterwards comes from this save.
        ShadowToast.reset();
        found.get(0).performClick();
    }

    @Test
    public void addressBookListsTypedAndScannedAddresses() {
        // A controller is kept so the list screen can be taken through stop and restart later,
        // after addresses have been saved from other screens.
        ActivityController<ContactListActivity> controller = Robolectric.buildActivity(ContactListActivity.class).setup();
        ContactListActivity contacts = controller.get();
        ListView list = contacts.findViewById(R.id.lv_acl_list);
        // The empty-state view is shown while no address is saved.
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.ll_ved_root).getVisibility());
        click(contacts, R.id.iv_vtb_menu);
        assertOpens(CreateAddressActivity.class, next(contacts));

        CreateAddressActivity typed = start(CreateAddressActivity.class);
        clickSave(typed);
        // Saving with no address is refused with the check-input toast.
        assertEquals(string(R.string.toast_check_input), toast());
        type(typed, R.id.et_aca_address, "addr-typed");
        clickSave(typed);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CreateAddressActivity scanned = start(CreateAddressActivity.class);
        click(scanned, R.id.iv_aca_scan);
        Intent scanner = next(scanned);
        // The scanner's reply is simulated as a result carrying a SCAN_RESULT extra, which the
        // screen copies into the address field.
        shadowOf(scanned).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "addr-scanned"));
        assertEquals("addr-scanned", text(scanned, R.id.et_aca_address));
        click(scanned, R.id.ll_aca_type);
        // The type chooser's second option sets the friend-account label.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dst_second).performClick();
        assertEquals(string(R.string.info_vault_account_friend), text(scanned, R.id.tv_aca_type));
        clickSave(scanned);

        // Cycling the lifecycle makes the screen reload. The empty view is then hidden and both
        // saved addresses are listed, the scanned one second.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.GONE, contacts.findViewById(R.id.ll_ved_root).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // getView builds row 1 directly, so no layout pass is needed to read its address.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("addr-scanned", ((TextView) row.findViewById(R.id.tv_aci_address)).getText().toString());
    }

    @Test
    public void aboutOffersANewerVersionForDownloadOrSaysItIsTheLatest() {
        AboutUsActivity about = start(AboutUsActivity.class);
        click(about, R.id.ll_abu_update);
        waitFor(() -> toast() != null);
        // With the default settings the server reports no newer version, so the latest-version
        // toast shows.
        assertEquals(string(R.string.toast_latest_version), toast());

        // Raising the server's latest version code to 2 and giving a download URL makes the update
        // dialog appear.
        settings.latestVersionCode = 2;
        settings.downloadUrl = server.url() + "/update.apk";
        // The app is allowed to request package installs before the update is accepted.
        shadowOf(about.getPackageManager()).setCanRequestPackageInstalls(true);
        click(about, R.id.ll_abu_update);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Accepting with the right button queues exactly one DownloadManager request and makes the
        // version marker visible.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ddb_right).performClick();
        DownloadManager downloads = (DownloadManager) about.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(View.VISIBLE, about.findViewById(R.id.iv_as_version).getVisibility());

        click(about, R.id.ll_abu_email);
        // Each contact row starts an intent whose data is the link from string resources, the same
        // links ShareUtil opens.
        assertEquals("mailto:" + string(R.string.share_email_address), next(about).getDataString());
        click(about, R.id.ll_abu_tg);
        assertEquals(string(R.string.share_telegram_url), next(about).getDataString());
        click(about, R.id.ll_abu_whatsapp);
        assertEquals(string(R.string.share_whatsapp_url), next(about).getDataString());
    }
}
