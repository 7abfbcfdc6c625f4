/*
 * Shows a lock screen that sends the user back to the previous screen only after they prove who
 * they are, by typed password or, on API 23 and later, by fingerprint. The typed password is
 * compared with the one stored for the user saved under LastUserName. A fingerprint scan is
 * started in onStart with a cipher bound to an Android keystore key that needs user
 * authentication, and FingerprintCallback handles the outcome. Either success resets the
 * application's inactivity timeout and finishes. The shared cancellationSignal lets the "enter
 * password" button and onStop end the scan, and the error callback then swaps back to the password
 * panel.
 */
package com.renvaro.selfservice;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import app.util.AppFiles;

import app.auth.account.CredentialsManager;
import app.discovery.SettingsStore;
import app.logging.FileLogger;
import app.services.logging.LogSeverity;

import com.renvaro.selfservice.b3living.R;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class ReauthenticateActivity extends AppCompatActivity
{
    /**
     * Created up front so that onStop and the "enter password" button can cancel it even when
     * onStart never starts a scan, as on devices below API 23.
     */
    public CancellationSignal cancellationSignal = new CancellationSignal();

    @Override
    public void onCreate(android.os.Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reauthenticate);

        findViewById(R.id.reauthenticate_enter_password).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Cancelling ends the running scan, which the framework reports through
                // onAuthenticationError, and that handler shows the password panel.
                cancellationSignal.cancel();
            }
        });

        findViewById(R.id.reauthenticate_login).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                String enteredPassword = ((TextView)findViewById(R.id.reauthenticate_password)).getText().toString();
                CredentialsManager credentialsManager = CredentialsManager.instance;
                String lastUserName = SettingsStore.getInstance().getString("LastUserName");
                // The password is looked up for the user name last saved in settings, not for
                // anything typed on this screen.
                String storedPassword = credentialsManager.accountStore.getStoredPassword(lastUserName);
                // When the stored value is null or empty, actualPassword is null and equals() is false
                // for any entry, so the screen cannot be dismissed by password.
                String actualPassword = !AppFiles.isNullOrEmpty(storedPassword) ? storedPassword : null;

                // A wrong password does nothing and shows no message, so the screen stays up. The
                // entered text is never null, so equals() is safe to call on it.
                if (enteredPassword.equals(actualPassword))
                {
                    ((Application)ReauthenticateActivity.this.getApplication()).resetInactivityTimeout(true);
                    finish();
                }
            }
        });

        findViewById(R.id.reauthenticate_logout).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                ((Application)ReauthenticateActivity.this.getApplication()).resetSession();
                // The "launchScreen" preferences are wiped as part of signing out.
                ReauthenticateActivity.this.getSharedPreferences("launchScreen", Context.MODE_PRIVATE).edit().clear().apply();
                // CLEAR_TASK together with NEW_TASK removes every existing activity in the task,
                // so the login screen becomes the only one and back cannot reach protected
                // screens.
                Intent loginActivity = new Intent(ReauthenticateActivity.this, LoginActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(loginActivity);
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Closes this activity and all activities below it with the same affinity, rather than
        // returning to the screen underneath without authenticating.
        finishAffinity();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // FingerprintManager and KeyGenParameterSpec exist only from API 23, so older devices keep
        // the password panel.
        if (Build.VERSION.SDK_INT >= 23)
        {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            FingerprintManager fingerPrintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);

            // If any prerequisite is missing (no secure lock screen, no sensor, no enrolled
            // finger), no scan starts and the panels stay as they are.
            if (keyguardManager == null || !keyguardManager.isKeyguardSecure()
                    || fingerPrintManager == null || !fingerPrintManager.isHardwareDetected() || !fingerPrintManager.hasEnrolledFingerprints())
            {
                return;
            }

            try {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                // A keystore has to be loaded before use; null means no load parameters.
                keyStore.load(null);
                // A new AES/CBC/PKCS7 key is generated under this alias on every start. Because
                // user authentication is required, the key can only be used through the
                // fingerprint scan's CryptoObject.
                keyGenerator.init(new KeyGenParameterSpec.Builder("1stTouchKey",
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
                keyGenerator.generateKey();

                Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
                keyStore.load(null);
                // The key just generated is read back by alias to initialise the cipher that
                // authenticate() wraps.
                SecretKey key = (SecretKey)keyStore.getKey("1stTouchKey", null);
                cipher.init(Cipher.ENCRYPT_MODE, key);

                // A fresh signal is needed because a cancelled one stays cancelled, and the
                // previous one may have been cancelled in onStop or by the button.
                cancellationSignal = new CancellationSignal();
                fingerPrintManager.authenticate(new FingerprintManager.CryptoObject(cipher), cancellationSignal, 0, new FingerprintCallback(), null);

                // The fingerprint panel is shown only once authenticate() has been called without
                // throwing.
                findViewById(R.id.reauthenticate_password_panel).setVisibility(View.GONE);
                findViewById(R.id.reauthenticate_fingerprint_panel).setVisibility(View.VISIBLE);
            }
            catch (Exception e) {
                // Any keystore or cipher failure is logged as a warning and leaves the password
                // panel in place.
                FileLogger.log(null, LogSeverity.Warning, e, "Unable to initialise fingerprint authentication", null);
            }
        }
    }

    @Override
    public void onStop()
    {
        // Stops the scan whenever the screen is no longer visible.
        cancellationSignal.cancel();
        super.onStop();
    }

    /**
     * Only instantiated from the API 23 branch of onStart, hence the target annotation.
     */
    @TargetApi(23)
    public class FingerprintCallback extends FingerprintManager.AuthenticationCallback
    {
        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString)
        {
            // Covers cancellation as well as hardware errors and lockout, and falls back to
            // password entry.
            findViewById(R.id.reauthenticate_fingerprint_panel).setVisibility(View.GONE);
            findViewById(R.id.reauthenticate_password_panel).setVisibility(View.VISIBLE);
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString)
        {
            // Shows the framework's hint text, for example to move the finger.
            Toast.makeText(ReauthenticateActivity.this, helpString, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result)
        {
            ((Application)ReauthenticateActivity.this.getApplication()).resetInactivityTimeout(true);
            // Same outcome as a correct password.
            finish();
        }

        @Override
        public void onAuthenticationFailed()
        {
            // A rejected finger keeps the scan running, so the user can try again.
            Toast.makeText(ReauthenticateActivity.this, R.string.reauthenticate_fingerprint_not_recognised, Toast.LENGTH_LONG).show();
        }
    }
}
