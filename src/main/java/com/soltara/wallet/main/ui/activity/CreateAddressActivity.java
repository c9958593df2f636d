/*
 * Form for adding an address to the on-device contact list. The address can be typed, or scanned
 * as a QR code with the ZXing IntentIntegrator once camera permission is held; the scanned text
 * lands in the same field. The type picker in SelectAddrTypeDialog updates a field and the label.
 * save appends the trimmed address to the newline-separated "contacts" value that
 * ContactListActivity splits. Scanning takes one of two paths: checkCameraPermission either starts
 * it at once or waits for the permission answer, and the scan result then comes back through
 * onActivityResult.
 */
package com.soltara.wallet.main.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.soltara.wallet.main.R;
import com.soltara.wallet.main.ui.dialog.SelectAddrTypeDialog;
import com.soltara.wallet.main.utils.SPUtil;

public class CreateAddressActivity extends BaseActivity {
    private EditText mETAddress;
    private TextView mTypeTextview;
    /**
     * Last choice from the type dialog, starting at 0; the same value picks which label is shown.
     */
    private int type = 0;
    /**
     * Request code that onRequestPermissionsResult matches to tell this camera request apart from
     * others.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 100;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_address;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        setTitleBar(R.string.title_create_address_activity);
        mTypeTextview = findViewById(R.id.tv_aca_type);
        mETAddress = findViewById(R.id.et_aca_address);
        findViewById(R.id.ll_aca_type)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showBottomSheetDialog();
                    }
                });
        findViewById(R.id.iv_aca_scan)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkCameraPermission();
                    }
                });
    }

    /**
     * Appends the address to the stored "contacts" list, one address a line, then closes.
     */
    public void save(View v){
        // Trimming means input made only of spaces counts as empty and is rejected.
        String address = mETAddress.getText().toString().trim();
        if (address.isEmpty()) {
            showToast(R.string.toast_check_input);
            return;
        }
        String contacts = SPUtil.getInstance(this).getString("contacts");
        // With nothing stored yet, the address becomes the whole value; otherwise it is joined
        // after a newline, so "a" plus "b" is saved as "a\nb".
        SPUtil.getInstance(this).putString("contacts", contacts == null ? address : contacts + "\n" + address);
        this.finish();
    }


    private void showBottomSheetDialog() {

        SelectAddrTypeDialog dialog = new SelectAddrTypeDialog(this,
                new SelectAddrTypeDialog.DialogListener() {
                    @Override
                    public void onSelect(int type) {
                        CreateAddressActivity.this.type = type;
                        // Type 0 shows the lightning label, and any other value shows the vault
                        // label.
                        mTypeTextview.setText(type == 0 ?  R.string.info_lightning_account_friend :
                                R.string.info_vault_account_friend);
                    }
                });
        dialog.show();
    }

    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission not granted, request it
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    PERMISSION_REQUEST_CAMERA);
        } else {
            // Permission already granted
            startScan();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CAMERA) {
            // A denied request, or one cancelled with empty results, just leaves the screen as it
            // is.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScan();
            }
        }
    }

    private void startScan() {
        // Start the scanning activity
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setPrompt(getString(R.string.info_qr_scan));
        integrator.setCameraId(0);  // Back camera
        integrator.setBeepEnabled(true);
        // The scanner may rotate with the device.
        integrator.setOrientationLocked(false);
        // Opens the scanner screen; its answer comes back through onActivityResult.
        integrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results that the integrator did not start, and
        // those go on to the superclass.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if (result != null) {
            // Contents are null when the user backs out of the scanner, and the field is then left
            // untouched.
            if (result.getContents() != null) {
                String content = result.getContents();

                // The scanned text replaces the field as it is; it is only trimmed later, when
                // save runs.
                this.mETAddress.setText(content);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
