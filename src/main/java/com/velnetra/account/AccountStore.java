/*
 * Persists one account's password, security question and answer in the private "user_account"
 * SharedPreferences file through one process-wide instance. getInstance must be called first.
 * Every other method then reopens the same file by name, so a change made by one method is seen by
 * the next. The save methods write all three values, the password alone, or the question and
 * answer pair; loadAccount reads all three back, and clearAccount empties the file.
 */
package com.velnetra.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnetra.util.Credentials;

public class AccountStore {

    /**
     * Created on the first getInstance call; later calls return it and ignore their Context
     * argument.
     */
    private static AccountStore instance;
    private Context context;

    private AccountStore(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so two threads calling at once cannot both see null and build separate
     * instances.
     */
    public static synchronized AccountStore getInstance(Context context) {
        if (instance == null) {
            instance = new AccountStore(context);
        }
        return instance;
    }

    public boolean hasCredentials() {
        SharedPreferences prefs = context.getSharedPreferences("user_account", Context.MODE_PRIVATE);
        String password = prefs.getString("user_password", null);
        String securityQuestion = prefs.getString("user_security_question", null);
        String securityAnswer = prefs.getString("user_security_answer", null);
        // True when at least one of the three keys is present, so a partly saved account still
        // counts.
        return password != null || securityQuestion != null || securityAnswer != null;
    }

    public boolean saveAccount(Credentials credentials) {
        SharedPreferences prefs = context.getSharedPreferences("user_account", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Passing a null value to putString removes that key, so null fields in credentials erase
        // earlier stored values.
        editor.putString("user_password", credentials.getPassword());
        editor.putString("user_security_question", credentials.getSecurityQuestion());
        editor.putString("user_security_answer", credentials.getSecurityAnswer());
        editor.apply();
        // The returned result comes from commit(), which writes synchronously and reports whether
        // the write reached storage.
        if (editor.commit()) {
            return true;
        }
        return false;
    }

    public boolean savePassword(String newPassword) {
        SharedPreferences prefs = context.getSharedPreferences("user_account", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user_password", newPassword);
        editor.apply();
        if (editor.commit()) {
            return true;
        }
        return false;
    }

    public boolean saveSecurityQuestion(String question, String answer) {
        SharedPreferences prefs = context.getSharedPreferences("user_account", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user_security_question", question);
        editor.putString("user_security_answer", answer);
        editor.apply();
        if (editor.commit()) {
            return true;
        }
        return false;
    }

    public Credentials loadAccount() {
        SharedPreferences prefs = context.getSharedPreferences("user_account", Context.MODE_PRIVATE);
        // Never returns null itself; each missing key becomes a null field in the Credentials.
        return new Credentials(
                prefs.getString("user_password", null),
                prefs.getString("user_security_question", null),
                prefs.getString("user_security_answer", null));
    }

    public boolean clearAccount() {
        SharedPreferences prefs = context.getSharedPreferences("user_account", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Removes every key in the file, so hasCredentials returns false afterwards.
        editor.clear();
        editor.apply();
        if (editor.commit()) {
            return true;
        }
        return false;
    }
}
