/*
 * Captures a handwritten signature on a SignatureView and returns it to the caller. A hint text,
 * taken from the optional "BackgroundText" extra or a default string, is shown until the first
 * touch, which hides it and enables Save. Clear wipes the strokes and the drawing bitmap, shows
 * the hint again and disables Save. Save logs, puts the signature bytes into the launching intent
 * under "Signature" and finishes with RESULT_OK. Cancel goes through onBackPressed, which logs
 * before the default finish.
 */
package com.renvaro.selfservice;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.util.AppFiles;

import app.logging.FileLogger;
import app.services.logging.LogSeverity;
import app.discovery.SettingsStore;
import app.signature.Signature;
import app.signature.SignatureListener;

import com.renvaro.android.views.SignatureView;
import com.renvaro.selfservice.b3living.R;

public class SignatureCaptureActivity extends Activity
{
    // Fields
    public SignatureView signatureView;
    public TextView backgroundTextView;
    public Button clearButton;
    public Button saveButton;
    public Button cancelButton;
    /**
     * Hint shown behind the drawing area; falls back to the default string resource when empty.
     */
    public String backgroundText;

    // Methods

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        SettingsStore settings = SettingsStore.getInstance();

        if (!settings.getBoolean("DeveloperModeActive", false))
        {
            // FLAG_SECURE keeps the signature out of screenshots unless developer mode is on.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Load the Activity layout and fetch references to the views.
        setContentView(R.layout.activity_signature_capture);

        if (this.getResources().getConfiguration().smallestScreenWidthDp < 600)
        {
            // Small screens are held in landscape, either way round, for a wider drawing area.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        Intent sourceIntent = getIntent();

        if (sourceIntent != null)
        {
            Bundle extras = sourceIntent.getExtras();

            if (extras != null && extras.containsKey("BackgroundText"))
            {
                // The extra's value replaces backgroundText below. If it is null or empty, the
                // empty check after the view lookups restores the default.
                String newBackgroundText = extras.getString("BackgroundText");

                if (AppFiles.isNullOrEmpty(backgroundText))
                {
                    backgroundText = getString(R.string.signature_capture_background_text);
                }

                if (newBackgroundText != backgroundText)
                {
                    backgroundText = newBackgroundText;

                    // Views are looked up only further down, so during onCreate this field is
                    // still null here, and the text is applied after the lookups instead.
                    if (backgroundTextView != null)
                    {
                        backgroundTextView.setText(newBackgroundText);
                    }
                }
            }
        }

        this.backgroundTextView = (TextView) findViewById(R.id.background_text);
        this.signatureView = (SignatureView) findViewById(R.id.signature);
        this.cancelButton = (Button) findViewById(R.id.signature_capture_cancel_btn);
        this.clearButton = (Button) findViewById(R.id.signature_capture_clear_btn);
        this.saveButton = (Button) findViewById(R.id.signature_capture_save_btn);

        if (AppFiles.isNullOrEmpty(backgroundText))
        {
            backgroundText = getString(R.string.signature_capture_background_text);
        }

        // Applies whichever hint was chosen above.
        this.backgroundTextView.setText(backgroundText);

        // Wire up to the SignatureView touch event.
        this.signatureView.setSignatureViewTouchEvent(new SignatureListener()
        {
            @Override
            public void onStart()
            {
                // The first stroke hides the hint. Save is enabled here and disabled again by
                // Clear.
                SignatureCaptureActivity.this.backgroundTextView.setVisibility(View.GONE);
                SignatureCaptureActivity.this.saveButton.setEnabled(true);
            }
        });

        // Wire up the cancel button event.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routed through onBackPressed so a cancel by button is logged the same way as the
                // back key.
                onBackPressed();

            }
        });

        // Wire up the clear button event.
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drop the captured points and start again on a blank bitmap.
                SignatureView signatureView = SignatureCaptureActivity.this.signatureView;
                // Removes the stored stroke data, so getSignatureBytes no longer sees the old
                // points.
                signatureView.signature.strokes.clear();
                Signature signatureData = signatureView.signature;
                // A new blank bitmap of the signature's width and height, then a canvas drawing
                // into it. The bitmap must be replaced before the canvas, which wraps it.
                signatureView.bitmap = Bitmap.createBitmap(signatureData.width, signatureData.height, Bitmap.Config.ARGB_8888);
                signatureView.canvas = new Canvas(signatureView.bitmap);
                signatureView.path.reset();
                // Forces a redraw so the cleared bitmap appears at once.
                signatureView.invalidate();
                SignatureCaptureActivity.this.backgroundTextView.setVisibility(View.VISIBLE);
                SignatureCaptureActivity.this.saveButton.setEnabled(false);
            }
        });

        // Wire up the save button event.
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSignature(SignatureCaptureActivity.this);
            }
        });
    }

    @Override
    public void onResume()
    {
        ((Application)this.getApplication()).promptForPasswordIfRequired(this);

        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        FileLogger.log("SignatureCaptureActivity", LogSeverity.Trace, "Signature capture cancelled", null);

        // No result is set, so the caller receives the default RESULT_CANCELED.
        super.onBackPressed();
    }

    public static void submitSignature(SignatureCaptureActivity caller)
    {
        FileLogger.log("SignatureCaptureActivity", LogSeverity.Trace, "Signature capture completed", null);

        // Write the signature to the intent and set the Activity result to OK.
        Intent returnIntent = caller.getIntent();
        // The launching intent is reused as the result, so its original extras, such as
        // BackgroundText, go back along with the signature.
        returnIntent.putExtra("Signature", caller.signatureView.getSignatureBytes());
        caller.setResult(RESULT_OK, returnIntent);

        // End the Activity.
        caller.finish();
    }
}
