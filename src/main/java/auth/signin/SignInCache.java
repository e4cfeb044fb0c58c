/*
 * Looks up the last signed-in Google account through a single shared instance bound to the
 * preferences file named below. getLastSignedInAccount first reads the default user id, then
 * builds a per-user key from it and hands the JSON stored under that key to GoogleSignInAccount.n.
 * Every preference read goes through getStringValue, which holds the instance lock.
 */
package auth.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

import util.Checks;

/**
 * Reads the cached Google sign-in account from shared preferences.
 */
public class SignInCache {
    private static final String SHARED_PREFERENCES_DEFAULT_NAME = "com.google.android.gms.signin";

    private static final String KEY_DEFAULT_GOOGLE_SIGN_IN_ACCOUNT =
            "defaultGoogleSignInAccount";

    private static final String KEY_GOOGLE_SIGN_IN_ACCOUNT = "googleSignInAccount";

    private static final Lock instanceLock = new ReentrantLock();

    private static SignInCache instance;

    private final Lock lock = new ReentrantLock();

    private final SharedPreferences preferences;

    SignInCache(Context context) {
        preferences = context.getSharedPreferences(SHARED_PREFERENCES_DEFAULT_NAME, Context.MODE_PRIVATE);
    }

    /**
     * instanceLock ensures concurrent first calls create only one instance; the first caller's
     * application context is kept and later contexts are ignored.
     */
    public static SignInCache getInstance(Context context) {
        Checks.checkNotNull(context);

        instanceLock.lock();

        try {
            if (instance == null) {
                instance = new SignInCache(context.getApplicationContext());
            }

            return instance;
        } finally {
            instanceLock.unlock();
        }
    }

    /**
     * Joins key and userId with a colon, so googleSignInAccount and abc give
     * googleSignInAccount:abc; the builder is sized to exactly that length.
     */
    private static final String buildKey(String key, String userId) {
        int userIdLength = String.valueOf(userId).length();
        return new StringBuilder(key.length() + 1 + userIdLength).append(key).append(":").append(userId).toString();
    }

    public GoogleSignInAccount getLastSignedInAccount() {
        String userId = this.getStringValue(KEY_DEFAULT_GOOGLE_SIGN_IN_ACCOUNT);

        // A null or empty id means no default account is recorded.
        if (TextUtils.isEmpty(userId)) {
            return null;
        } else {
            String storedJSON = this.getStringValue(buildKey(KEY_GOOGLE_SIGN_IN_ACCOUNT, userId));

            if (storedJSON != null) {
                // If the stored JSON throws JSONException here, the method reports that no account
                // exists.
                try {
                    return GoogleSignInAccount.n(storedJSON);
                } catch (JSONException e) {
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    protected final String getStringValue(String key) {
        this.lock.lock();

        String value;
        try {
            // A missing key yields null.
            value = this.preferences.getString(key, null);
        } finally {
            this.lock.unlock();
        }

        return value;
    }
}
