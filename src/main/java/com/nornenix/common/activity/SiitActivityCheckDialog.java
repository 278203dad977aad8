package com.nornenix.common.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornenix.common.R;
import com.nornenix.common.http.SiitCheckInvoice;
import com.nornenix.common.model.PhotoModel;

import org.json.JSONException;

/**
 * The invoice check's captcha, shown as a dialog over the invoice screen. It gets the captcha
 * image ("imagecode", base64) and the invoice ("PhotoModel"), sends the typed code with
 * SiitCheckInvoice.check(pm, false, code), and on a finished check closes with result code 2; the
 * caller then reads the outcome from Xmlutil. An error is shown and the dialog stays open for
 * another try, with a new captcha.
 */
public class SiitActivityCheckDialog extends Activity implements SiitCheckInvoice.CheckListen {

    private PhotoModel photoModel;
    private SiitCheckInvoice checkInvoice;
    private ImageView ivCode;
    private EditText etCode;
    private TextView tvError;
    private View btnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.siit_views_check);
        // A tap beside the dialog does not close it. Only Cancel or a finished check ends it.
        setFinishOnTouchOutside(false);
        ivCode = findViewById(R.id.siit_check_image);
        etCode = findViewById(R.id.siit_check_code);
        tvError = findViewById(R.id.siit_check_error);
        btnOk = findViewById(R.id.siit_check_ok);
        // This is passed on to every check exactly as the intent gave it.
        photoModel = (PhotoModel) getIntent().getSerializableExtra("PhotoModel");
        // This must run after ivCode is found. A missing or empty "imagecode" leaves the image
        // blank.
        showCaptcha(getIntent().getStringExtra("imagecode"));
        checkInvoice = new SiitCheckInvoice(this);
        checkInvoice.setCheckListen(this);

        findViewById(R.id.siit_check_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set here, so the caller sees Activity.RESULT_CANCELED and not 2.
                finish();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is trimmed, so a code of spaces alone counts as empty.
                String code = etCode.getText().toString().trim();
                if (code.isEmpty()) {
                    showError(getString(R.string.siit_check_empty));
                    return;
                }
                tvError.setText(R.string.siit_check_checking);
                tvError.setVisibility(View.VISIBLE);
                // A disabled button marks a typed code as under check. It stops a second send, and
                // errorCheck reads it.
                btnOk.setEnabled(false);
                check(false, code);
            }
        });
    }

    private void check(boolean isyzm, String code) {
        try {
            // A false flag sends the typed code. A true flag with "" asks for a new captcha.
            checkInvoice.check(photoModel, isyzm, code);
        } catch (JSONException e) {
            // showError turns the button back on, so the same code can be sent again.
            showError(e.getMessage());
        }
    }

    private void showCaptcha(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return;
        }
        // Invalid base64 makes Base64.decode throw IllegalArgumentException. Bytes that are no
        // image give a null bitmap, which clears the image.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        ivCode.setImageBitmap(bitmap);
    }

    private void showError(String msg) {
        btnOk.setEnabled(true);
        tvError.setText(msg);
        tvError.setVisibility(View.VISIBLE);
    }

    /**
     * A new captcha after an error: shown in place of the old one, for a new code; the error stays
     * shown.
     */
    @Override
    public void starCheck(String imagecode) {
        showCaptcha(imagecode);
        // The old code belonged to the dropped captcha.
        etCode.setText("");
        btnOk.setEnabled(true);
    }

    /**
     * The server drops a captcha once a code was checked with it, so an error that answers a typed
     * code (the OK button is off while it is checked) asks for a new captcha, as the caller asked
     * for the first.
     */
    @Override
    public void errorCheck(String msg) {
        // This must be read before showError, which turns the button back on.
        boolean codeChecked = !btnOk.isEnabled();
        showError(msg);
        if (codeChecked) {
            // The button is on again by now. An error from this captcha request therefore asks for
            // no further captcha, and no loop starts.
            check(true, "");
        }
    }

    @Override
    public void finishCheck(String msg) {
        // The callers take result code 2 as a finished check.
        setResult(2);
        finish();
    }
}
