/*
 * Holds one device account's credentials and cached identity data, and keeps them in step with the
 * Identity service. The constructor takes one of two paths. The online path validates against the
 * service, saves and reports through the callback. The offline path rebuilds the key, permissions
 * and properties from AccountManager user data, then validates on a background thread.
 * validateSession runs four identity actions in a fixed order, and saveCredentials writes the
 * results back with the key encrypted under the account password, while the static notifiers tell
 * listeners about permission and property changes.
 */
package app.auth.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;

import app.util.AppFiles;

import app.dialog.BaseApplication;
import app.identity.IdentityClient;
import app.identity.NameValuePair;
import app.identity.Permission;
import app.logging.FileLogger;
import app.discovery.SettingsStore;
import app.resources2.AccessListAdapter;
import app.resources2.ConnectionFailure;
import app.resources2.ServiceDiscovery;
import app.resources2.UserPropertiesListener;
import app.resources2.UserPropertyAdapter;
import app.resources2.UserPropertyChangeAdapter;
import app.resources2.UserPropertyChangedEvent;
import app.resources2.UserProperties;
import app.resources2.ValidationStatus;
import app.signature.AccountName;
import app.signature.ChangeEvent;
import app.services.logging.LogSeverity;

import identity.actions.GetEncryptionAction;
import identity.actions.GetPasswordExpiryDateAction;
import identity.actions.GetPermissionsAction;
import identity.actions.GetPropertiesAction;
import identity.actions.IdentityActionRunner;

import com.renvaro.business.auth.AuthenticationOperationException;
import com.renvaro.exceptions.FormatException;
import com.renvaro.services.ServiceFaultException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;

import org.json.JSONException;

public class AccountCredentials {

    /**
     * Receives the validation outcome; notifyCallback starts a new thread for one of these two
     * methods and then drops its reference to the callback.
     */
    public interface AuthCallback {
        void onSuccess(AccountCredentials credentials);
        void onFailure(AccountCredentials credentials);
    }

    /**
     * Set by code outside this class; only a successful background validation clears it back to
     * null.
     */
    public AuthenticationOperationException lastError;
    /**
     * Starts Unknown and becomes Valid after a successful validateSession, Local when validation
     * fails but cached data is in use, or Invalid for the specific service fault handled in the
     * background thread.
     */
    public ValidationStatus state = ValidationStatus.Unknown;
    /**
     * Static, so every instance dispatches permission changes to the same listeners.
     */
    public static AccessListAdapter permissionsNotifier = new AccessListAdapter();
    /**
     * Static as well; addListener registers here, and notifyProperties dispatches the whole
     * properties object to it.
     */
    public static UserPropertyAdapter propertiesNotifier = new UserPropertyAdapter();
    public AccountManager accountManager;
    public AccountName userName;
    public String displayName;
    public Account account;
    public List<Permission> permissions = new ArrayList<>();
    public UserProperties properties = new UserProperties();
    /**
     * Derived from the account password by derivePasswordKey and used as the cipher key for
     * dataKey.
     */
    public byte[] passwordKey;
    /**
     * Holds the key bytes in their encrypted form; it is cleared whenever encryptedKey is replaced
     * so a stale ciphertext is not kept alongside the new key.
     */
    public byte[] dataKey;
    /**
     * Holds the key as received from the service or as decrypted from dataKey; saveCredentials
     * encrypts this value before storing it.
     */
    public byte[] encryptedKey;
    public AuthCallback caller = null;

    /**
     * Runs the identity actions and keeps the error of the last failed one, which validateSession
     * wraps into its exceptions.
     */
    public IdentityActionRunner operations = new IdentityActionRunner();

    public AccountCredentials(Account account, boolean online, String password, AuthCallback caller) {

        this.accountManager = AccountManager.get(BaseApplication.appContext);
        this.caller = caller;
        this.account = account;
        try {
            // Runs first so that passwordKey is derived before either path; a failure is only
            // printed, leaving passwordKey null so the offline path below retries the derivation.
            setPassword(password);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }

        if (online) {
            try {
                // Update the current account with the supplied details
                this.userName = new AccountName((accountManager.getUserData(account, "qualifiedUserName")));
                this.displayName = accountManager.getUserData(account, "displayName");
                this.validateSession();

                // Stored data is written only after every validation step has succeeded, so a
                // failed validation leaves the saved data as it was and sets the state to Local.
                this.saveCredentials();
                state = ValidationStatus.Valid;
                notifyCallback(true);
            } catch (AuthenticationOperationException ex) {
                state = ValidationStatus.Local;
                notifyCallback(false);
            }
        } else {
            // Load the cached user details
            this.userName = new AccountName((accountManager.getUserData(this.account, "qualifiedUserName")));
            this.displayName = accountManager.getUserData(this.account, "displayName");
            // Decode the hex-encoded data key
            String encodedKey = accountManager.getUserData(this.account, "com.renvaro.UserCredentials.encryptedDataKey");
            byte[] keyBytes;
            if (AppFiles.isNullOrEmpty(encodedKey)) {
                keyBytes = null;
            } else if (AppFiles.isNullOrEmpty(encodedKey)) {
                keyBytes = new byte[0];
            } else {
                int length = encodedKey.length();
                // An odd length gets a leading zero, so "0a1" becomes "00a1" and decodes to the
                // two bytes 0x00 and 0xA1.
                if (length % 2 == 1) {
                    encodedKey = "0" + encodedKey;
                    length++;
                }
                keyBytes = new byte[length / 2];
                for (int index = 0; index < length; index += 2) {
                    int high = Character.digit(encodedKey.charAt(index), 16);
                    int low = Character.digit(encodedKey.charAt(index + 1), 16);
                    // Character.digit returns -1 for a non-hex character, and the FormatException
                    // is not caught here, so the constructor fails on such input.
                    if (high < 0 || low < 0) {
                        throw new FormatException();
                    }
                    keyBytes[index / 2] = (byte) ((high << 4) + low);
                }
            }
            this.dataKey = keyBytes;
            try {
                // Derivation is retried here if setPassword could not produce the key, and
                // decryption happens only when both the password key and the stored ciphertext
                // exist.
                if (this.passwordKey == null)
                    this.passwordKey = derivePasswordKey();
                if (this.passwordKey != null && dataKey != null)
                    encryptedKey = CipherUtils.createCipher(this.passwordKey, Cipher.DECRYPT_MODE).doFinal(dataKey);
            } catch (GeneralSecurityException e) {
                FileLogger.log("AccountCredentials", LogSeverity.Error, e, "Error loading credentials", null);
                // On a cipher failure the ciphertext is dropped and encryptedKey stays null, so a
                // later successful fetch stores a fresh key.
                dataKey = null;
            }
            String permissionData = accountManager.getUserData(this.account, "com.renvaro.UserCredentials.permissions");
            if (!AppFiles.isNullOrEmpty(permissionData)) {
                try {
                    loadPermissions(permissionData);
                } catch (Exception e) {
                    FileLogger.logError("j", e);
                    // Unreadable permission JSON is cleared both in memory and in storage, so the
                    // next offline load does not fail on the same data.
                    permissions.clear();
                    accountManager.setUserData(this.account, "com.renvaro.UserCredentials.permissions", "");
                }
            }
            String savedProperties = accountManager.getUserData(this.account, "com.renvaro.UserCredentials.properties");
            if (!AppFiles.isNullOrEmpty(savedProperties)) {
                try {
                    loadProperties(savedProperties);
                } catch (Exception e) {
                    FileLogger.logError("j", e);
                    properties = new UserProperties();
                    accountManager.setUserData(this.account, "com.renvaro.UserCredentials.properties", "");
                }
            }
            // Listeners get the cached properties at once, before the network validation below has
            // finished.
            notifyProperties();
            // The constructor returns with cached data while this thread refreshes it;
            // notifyCallback reports the outcome once the thread has finished.
            Thread validateThread = new Thread() {
                public void run() {
                    try {
                        FileLogger.log("AccountCredentials", LogSeverity.Trace, "Starting new thread to validate/update cached user data", null);
                        validateSession();
                        saveCredentials();
                        state = ValidationStatus.Valid;
                        lastError = null;
                        notifyCallback(true);
                    } catch (AuthenticationOperationException ex) {
                        state = ValidationStatus.Local;
                        notifyCallback(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Throwable cause = e.getCause();
                        // Only a ServiceFaultException cause with fault code 54004 marks the
                        // credentials Invalid; any other unexpected failure falls back to Local
                        // like an authentication error.
                        if ((cause != null) && (cause instanceof ServiceFaultException) && ((ServiceFaultException) cause).fault.code == 54004) {
                            state = ValidationStatus.Invalid;
                            notifyCallback(false);
                        } else {
                            state = ValidationStatus.Local;
                            notifyCallback(false);
                        }
                    }
                }
            };
            validateThread.start();
        }
    }

    // Creates a client for the Identity service
    public final IdentityClient createIdentityClient() throws AuthenticationOperationException {
        try {
            URL serviceUrl = new URL(ServiceDiscovery.Instance.lookupService("Identity"));
            return new IdentityClient(serviceUrl, SettingsStore.FeatureFlags.isKeepAliveHttps(), account.name, getAuthToken());
        } catch (Exception t) {
            throw new AuthenticationOperationException(t, "Failed to obtain Identity Service client");
        }
    }

    /**
     * A null token invalidates the currently cached one, which is first fetched through the
     * blocking getAuthToken, rather than storing null.
     */
    public void setAuthToken(String authToken) {
        String accountType = CredentialsManager.instance.config.getAccountType();
        if (authToken != null) {
            accountManager.setAuthToken(account, accountType, authToken);
        } else {
            accountManager.invalidateAuthToken(accountType, getAuthToken());
        }
    }

    /**
     * A null list from the service keeps the current permissions and sends no event; otherwise the
     * list is replaced and listeners get the new list with a fresh Object as source.
     */
    public void refreshPermissions() throws AuthenticationOperationException {
        FileLogger.log("AccountCredentials", LogSeverity.Trace, "Getting user permissions", null);

        List<Permission> newPermissions;
        try {
            final IdentityClient client = this.createIdentityClient();
            newPermissions = client.getUserPermissions(account.name);
        } catch (Exception e) {
            throw new AuthenticationOperationException(e, null);
        }
        if (newPermissions != null) {
            permissions = newPermissions;
            if (permissionsNotifier != null) {
                permissionsNotifier.dispatch(new ChangeEvent<>(new Object(), newPermissions));

            }
        }
    }

    public void refreshProfile() {
        // peekAuthToken only reads the cache and makes no network call, so this fails fast when no
        // token has been stored for the account type.
        if (accountManager.peekAuthToken(account, account.type) == null) {
            throw new IllegalStateException("Cannot refresh user properties until authentication has taken place");
        }

        if (operations.run(new GetPropertiesAction(this))) {

            FileLogger.log("AccountCredentials", LogSeverity.Trace, "Saving user profile", null);
            try {
                // Recomputes dataKey from the current key before the profile and permissions are
                // written; a JSON or cipher failure is logged and not rethrown.
                encryptCredentials();
                JSONArray jsonArr = properties.toJsonArray();
                this.accountManager.setUserData(this.account, "com.renvaro.UserCredentials.properties", jsonArr.toString());
                savePermissions();
            } catch (JSONException exception) {
                FileLogger.logError("j", exception, "Unable to save user profile");
            } catch (GeneralSecurityException exception) {
                FileLogger.logError("j", exception, "Unable to save user profile");
            }
        }
    }

    /**
     * Returned pairs are merged into the existing properties, so names the service no longer
     * returns keep their old values; listeners are notified even when the service returned null.
     */
    public void refreshProperties() throws AuthenticationOperationException {
        FileLogger.log("AccountCredentials", LogSeverity.Trace, "Getting user properties", null);

        List<NameValuePair> userProperties;
        try {
            final IdentityClient client = this.createIdentityClient();
            userProperties = client.getUserProperties(account.name);
        } catch (Exception e) {
            throw new AuthenticationOperationException(e, null);
        }

        if (userProperties != null) {
            for (NameValuePair pair: userProperties) {
                this.properties.put(pair);
            }
        }
        notifyProperties();
    }

    public void fetchEncryptionKey() throws AuthenticationOperationException {
        FileLogger.log("AccountCredentials", LogSeverity.Trace, "Getting encryption key", null);

        byte[] encryptionKey;
        try {
            final IdentityClient client = this.createIdentityClient();
            encryptionKey = client.getEncryptionKey();
        } catch (Exception e) {
            throw new AuthenticationOperationException(e, null);
        }
        // If the key has changed
        if (encryptedKey == null || !Arrays.equals(encryptedKey, encryptionKey)) {
            encryptedKey = encryptionKey;
            // Store the key, encrypted with the account password
            String hashAlgorithm = AppFiles.isNullOrEmpty(accountManager.getUserData(account, "com.renvaro.UserCredentials.hashAlgorithm")) ? "SHA-1" : accountManager.getUserData(account, "com.renvaro.UserCredentials.hashAlgorithm");
            try {
                accountManager.setUserData(account, "com.renvaro.UserCredentials.encryptedDataKey", CipherUtils.encrypt(hashAlgorithm, accountManager.getPassword(account), encryptionKey));
            } catch (Exception e) {
                FileLogger.log("AccountCredentials", LogSeverity.Warning, e, "Unable to save encryption key", null);
            }
            // Clears the in-memory ciphertext, which was made from the old key.
            dataKey = null;
        }
    }

    /**
     * Each permission is stored as an object with action and resource strings, the same shape
     * loadPermissions reads back.
     */
    public final void savePermissions() throws JSONException {
        JSONArray permissionArr = new JSONArray();
        for (Permission permission : permissions) {
            JSONObject permissionObj = new JSONObject();
            permissionObj.put("action", permission.action);
            permissionObj.put("resource", permission.resource);
            permissionArr.put(permissionObj);
        }
        this.accountManager.setUserData(this.account, "com.renvaro.UserCredentials.permissions", permissionArr.toString());
    }

    /**
     * Passes the stored hash algorithm (SHA-1 when none is stored), the account password, a fixed
     * salt, 4096 and 32 to CipherUtils.deriveKey, and rewraps any failure as a
     * GeneralSecurityException.
     */
    public final byte[] derivePasswordKey() throws GeneralSecurityException {
        String hashAlgorithm = AppFiles.isNullOrEmpty(accountManager.getUserData(account, "com.renvaro.UserCredentials.hashAlgorithm")) ? "SHA-1" : accountManager.getUserData(account, "com.renvaro.UserCredentials.hashAlgorithm");
        String text = accountManager.getPassword(account);
        try {
            return CipherUtils.deriveKey(hashAlgorithm, text, CipherUtils.SALT, 4096, 32);
        }
        catch (Exception e) {
            throw new GeneralSecurityException(e);
        }
    }
    
    /**
     * Passes true for notifyAuthFailure and returns null on any failure, so callers such as
     * createIdentityClient may pass a null token onward.
     */
    public String getAuthToken() {
        
        try {
            FileLogger.log("AccountCredentials", LogSeverity.Trace, "Call to blockingGetAuthToken", null);
            String authToken = accountManager.blockingGetAuthToken(account, account.type, true);
            FileLogger.log("AccountCredentials", LogSeverity.Trace, "Completed call to blockingGetAuthToken", null);
            return authToken;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        
        return null;
    }
    
    public String getName() {
        return account.name;
    }

    public UserProperties getProperties() {
        return this.properties;
    }

    /**
     * When a key is already held, it is re-encrypted under the new password so the stored
     * ciphertext stays readable after the change; a save failure is only logged.
     */
    public void setPassword(String password) throws GeneralSecurityException {

        accountManager.setPassword(account, password);
        this.passwordKey = derivePasswordKey();

        if (this.encryptedKey != null) {
            try {
                String hashAlgorithm =  AppFiles.isNullOrEmpty(accountManager.getUserData(account, "com.renvaro.UserCredentials.hashAlgorithm")) ? "SHA-1" : accountManager.getUserData(account, "com.renvaro.UserCredentials.hashAlgorithm");
                accountManager.setUserData(account, "com.renvaro.UserCredentials.encryptedDataKey", CipherUtils.encrypt(hashAlgorithm, password, encryptedKey));
            } catch (Exception e) {
                FileLogger.log("AccountCredentials", LogSeverity.Warning, e, "Unable to save the encryption key", null);
            }
            dataKey = null;
        }
    }

    /**
     * Encryption happens before anything is written, so a cipher failure throws without changing
     * the user name, display name or key entries; permissions and properties are then stored as
     * plain JSON.
     */
    public final void saveCredentials() throws AuthenticationOperationException {
        String encryptedData = null;

        try {
            String hashAlgorithm = AppFiles.isNullOrEmpty(accountManager.getUserData(account, "com.renvaro.UserCredentials.hashAlgorithm")) ? "SHA-1" : accountManager.getUserData(account, "com.renvaro.UserCredentials.hashAlgorithm");
            String text = accountManager.getPassword(account);
            encryptedData = CipherUtils.encrypt(hashAlgorithm, text, encryptedKey);
        } catch (GeneralSecurityException exception) {
            throw new AuthenticationOperationException(exception, "Couldn't get encrypted key");
        }

        // Write to the datastore, the encrypted user details using the supplied password
        accountManager.setUserData(account, "qualifiedUserName", userName.toString());
        accountManager.setUserData(account, "displayName", displayName);
        accountManager.setUserData(account, "com.renvaro.UserCredentials.encryptedDataKey", encryptedData);

        // Serialise the permissions and properties as JSON and write to the datastore, unencrypted
        try {
            savePermissions();
            JSONArray jsonArr = properties.toJsonArray();
            accountManager.setUserData(account, "com.renvaro.UserCredentials.properties", jsonArr.toString());
        } catch (JSONException exception) {
            throw new AuthenticationOperationException(exception, "Couldn't persist JSON content");
        }
    }


    /**
     * A known user name reuses the existing account through the offline path; otherwise a new
     * account is added with the password, token and profile data, and then validated through the
     * online path.
     */
    public static AccountCredentials create(ConnectionFailure result, AuthCallback caller) throws AuthenticationOperationException {

        AccountManager accountMgr = AccountManager.get(BaseApplication.appContext);

        AccountLookup accountStore = CredentialsManager.instance.accountStore;
        Account updatedAccount = accountStore.findAccount(result.user.userName);
        if (updatedAccount != null) {
            // If the account already exists on the device, use it
            return new AccountCredentials(updatedAccount, false, result.password, caller);
        } else {
            
            String authToken = result.token;
            String userName = result.user.userName;
            String password = result.password;
    
            AccountManager accountManager = AccountManager.get(BaseApplication.appContext);
            String accountType = accountStore.accountTypeProvider.getAccountType();
            String qualifiedUserName = userName.toString();
            Bundle options = new Bundle();
            options.putString("qualifiedUserName", qualifiedUserName);
            Account newAccount = new Account(qualifiedUserName, accountType);
            FileLogger.log(null, LogSeverity.Information, String.format("Updating new account of type '%1$s' for '%2$s'", accountType, qualifiedUserName), null);
            // The password is stored with the account because derivePasswordKey and
            // saveCredentials later read it back from AccountManager.
            accountManager.addAccountExplicitly(newAccount, password, options);
            FileLogger.log("AccountCredentials", LogSeverity.Trace, "Setting token against newly created account " + newAccount.hashCode(), null);
            accountManager.setAuthToken(newAccount, accountType, authToken);
            accountMgr.setUserData(newAccount, "qualifiedUserName", result.user.userName.toString());
            accountMgr.setUserData(newAccount, "displayName", result.displayName);
            // New accounts record SHA-256 so that key derivation and encryption use it instead of
            // the SHA-1 fallback.
            accountMgr.setUserData(newAccount, "com.renvaro.UserCredentials.hashAlgorithm", "SHA-256");

            return new AccountCredentials(newAccount, true, result.password, caller);
        }
    }

    /**
     * Derives the password key on demand, then encrypts the held key into dataKey; nothing is
     * written to storage here.
     */
    public final void encryptCredentials() throws GeneralSecurityException {
        if (passwordKey == null) {
            passwordKey = derivePasswordKey();
        }
        byte[] passwordKey = this.passwordKey;
        byte[] unencryptedBytes = this.encryptedKey;
        Cipher cipher = CipherUtils.createCipher(passwordKey, Cipher.ENCRYPT_MODE);
        dataKey = cipher.doFinal(unencryptedBytes);
    }

    /**
     * Appends to the current list without clearing it, so calling this twice duplicates entries;
     * the constructor calls it once on a fresh list.
     */
    public final void loadPermissions(String jsonString) throws JSONException, IOException {
        JSONArray jsonArr = (JSONArray) BaseApplication.objectMapper.readValue(jsonString, JSONArray.class);
        for (int index = 0; index < jsonArr.length(); index++) {
            List<Permission> list = permissions;
            JSONObject jsonObj = jsonArr.getJSONObject(index);
            Permission permission = new Permission();
            // A missing "action" or "resource" key makes get throw JSONException, which the
            // constructor catches and then clears the stored permissions.
            permission.action = jsonObj.get("action").toString();
            permission.resource = jsonObj.get("resource").toString();
            list.add(permission);
        }
    }

    /**
     * Replaces the properties object with a new one filled from the JSON array; entries that are
     * not objects are skipped.
     */
    public final void loadProperties(String jsonString) throws IOException {
        JSONArray jsonArr = (JSONArray) BaseApplication.objectMapper.readValue(jsonString, JSONArray.class);
        UserProperties properties = new UserProperties();
        this.properties = properties;

        if (properties == null) { throw null; } // NullPtrExcept
        if (jsonArr != null) {
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject jsonObj = jsonArr.optJSONObject(i);
                if (jsonObj != null) {
                    String name, value;
                    // A name or value equal to JSONObject.b is stored as null.
                    if (JSONObject.NULL.equals(jsonObj.opt("name"))) name = null; else name = jsonObj.optString("name");
                    if (JSONObject.NULL.equals(jsonObj.opt("value"))) value = null; else value = jsonObj.optString("value");
                    String oldval;
                    // A name not yet present counts as "", so a first value of "" raises no change
                    // event.
                    if (properties.values.containsKey(name)) oldval = properties.values.get(name); else oldval = "";
                    properties.values.put(name, value);
                    // A change event is sent only when the old and new values differ and a
                    // subscription for that name exists and has listeners.
                    if (AppFiles.compare(oldval, value, true) != 0 && properties.listeners.containsKey(name)) {
                        UserPropertyChangeAdapter subscription = properties.listeners.get(name);
                        if (subscription.hasListeners()) subscription.dispatch(new UserPropertyChangedEvent(properties, name, oldval, value));
                    }
                }
            }
        }

        notifyProperties();
    }

    /**
     * Runs the encryption key, permissions, properties and password expiry actions in that order
     * and stops at the first failure, wrapping the runner's last error in the exception.
     */
    public final void validateSession() throws AuthenticationOperationException {
        if (!this.operations.run(new GetEncryptionAction(this))) {
            throw AuthenticationOperationException.wrap("Failed to get encryption key", operations.lastError);
        }
        if (!this.operations.run(new GetPermissionsAction(this))) {
            throw AuthenticationOperationException.wrap("Failed to get permissions", operations.lastError);
        }
        if (!this.operations.run(new GetPropertiesAction(this))) {
            throw AuthenticationOperationException.wrap("Failed to get properties", operations.lastError);
        }
        if (!this.operations.run(new GetPasswordExpiryDateAction(this))) {
            throw AuthenticationOperationException.wrap("Failed to get expiry date", operations.lastError);
        }
        if (CredentialsManager.instance.config == null) { throw null; }
    }

    /**
     * Clearing caller after starting the thread means a second call, such as the background result
     * after an earlier report, does nothing.
     */
    public final void notifyCallback(final boolean success) {
        final AuthCallback callback = caller;
        if (callback == null) return;
        Thread thrd = new Thread() {
            public void run() {
                if (success) callback.onSuccess(AccountCredentials.this);
                else callback.onFailure(AccountCredentials.this);
            }
        };
        thrd.start();
        caller = null;
    }

    public final void notifyProperties() {
        propertiesNotifier.dispatch(new ChangeEvent<>(new Object(), properties));
    }

    /**
     * Adds directly to the shared static listener list, so the listener receives events from every
     * instance.
     */
    public static void addListener(UserPropertiesListener listener) {
        propertiesNotifier.listeners.add(listener);
    }

    /**
     * Returns null when no device account matches; otherwise it loads cached data and validates in
     * the background through the offline constructor path.
     */
    public static AccountCredentials findAccount(String userName, String password, AuthCallback caller) {
        AccountLookup accountStore = CredentialsManager.instance.accountStore;
        Account account = accountStore.findAccount(userName);
        if(account != null) {
            return new AccountCredentials(account, false, password, caller);
        }
        return null;
    }
}
