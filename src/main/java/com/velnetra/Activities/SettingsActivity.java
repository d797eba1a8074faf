/*
 * Manages the single account held by AccountStore through four public handlers that take the
 * clicked View. Each handler checks its fields in order and stops at the first empty one with a
 * toast. The handlers that change an existing account first call verified against the stored
 * Credentials. After every save attempt, successful or not, showAccount rebuilds visibility from
 * store.hasCredentials and empties all four fields.
 */
package com.velnetra.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.velnetra.R;
import com.velnetra.account.AccountStore;
import com.velnetra.util.Credentials;

/**
 * The user's account, kept by AccountStore. With no account it offers to create one; with one,
 * each change first asks for the current password, or the answer to the security question.
 */
public class SettingsActivity extends AppCompatActivity {

    private AccountStore store;
    private EditText currentPasswordEdit, passwordEdit, questionEdit, answerEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Uses the application context, so the store is not tied to this activity's lifetime.
        store = AccountStore.getInstance(getApplicationContext());
        currentPasswordEdit = findViewById(R.id.settings_current_password);
        passwordEdit = findViewById(R.id.settings_password);
        questionEdit = findViewById(R.id.settings_security_question);
        answerEdit = findViewById(R.id.settings_security_answer);
        showAccount();
    }

    /**
     * Shows account creation when there is no account, else the fields and buttons that change it.
     */
    private void showAccount() {
        boolean hasAccount = store.hasCredentials();
        int withAccount = hasAccount ? View.VISIBLE : View.GONE;
        currentPasswordEdit.setVisibility(withAccount);
        findViewById(R.id.settings_change_password).setVisibility(withAccount);
        findViewById(R.id.settings_change_question).setVisibility(withAccount);
        findViewById(R.id.settings_remove_account).setVisibility(withAccount);
        findViewById(R.id.settings_create_account).setVisibility(hasAccount ? View.GONE : View.VISIBLE);
        // The account is loaded only when one exists, because the hint needs its security
        // question.
        if (hasAccount) {
            currentPasswordEdit.setHint("Current password, or the answer to: " + store.loadAccount().getSecurityQuestion());
        }
        // Cleared on every refresh, so no typed password or answer stays on screen after an action
        // completes.
        for (EditText field : new EditText[]{currentPasswordEdit, passwordEdit, questionEdit, answerEdit}) {
            field.setText("");
        }
    }

    private void say(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The field's trimmed text, or null after a message that names the field when it is empty.
     */
    private String required(EditText field, String name) {
        String text = field.getText().toString().trim();
        if (text.isEmpty()) {
            say(name + " is empty!");
            return null;
        }
        return text;
    }

    /**
     * True when the current password field holds the stored password or the stored answer.
     */
    private boolean verified() {
        String current = currentPasswordEdit.getText().toString().trim();
        Credentials account = store.loadAccount();
        // Either the password or the security answer unlocks a change. The input is trimmed, and
        // values saved from this screen were trimmed by required, so matching text compares equal.
        if (current.equals(account.getPassword()) || current.equals(account.getSecurityAnswer())) {
            return true;
        }
        say("Wrong password!");
        return false;
    }

    public void createAccount(View view) {
        String password = required(passwordEdit, "Password");
        // Each field is checked only if the previous one was filled, so only one toast appears.
        // For example, a blank password and a blank question give only "Password is empty!".
        String question = password == null ? null : required(questionEdit, "Security question");
        String answer = question == null ? null : required(answerEdit, "Security answer");
        if (answer != null) {
            // showAccount runs after failure too, so the typed fields are cleared either way.
            say(store.saveAccount(new Credentials(password, question, answer)) ? "Account created" : "Error occurred, Try Again!");
            showAccount();
        }
    }

    public void changePassword(View view) {
        // Verification comes first: a wrong current password shows "Wrong password!", and the new
        // password field is never checked.
        String password = verified() ? required(passwordEdit, "New password") : null;
        if (password != null) {
            say(store.savePassword(password) ? "Password changed" : "Error occurred, Try Again!");
            showAccount();
        }
    }

    public void changeSecurityQuestion(View view) {
        // After verification, the question and then the answer must both be non-empty before
        // anything is saved.
        String question = verified() ? required(questionEdit, "Security question") : null;
        String answer = question == null ? null : required(answerEdit, "Security answer");
        if (answer != null) {
            say(store.saveSecurityQuestion(question, answer) ? "Security question changed" : "Error occurred, Try Again!");
            showAccount();
        }
    }

    public void removeAccount(View view) {
        if (verified()) {
            // showAccount rereads hasCredentials, so the screen switches to account creation once
            // the store no longer reports an account.
            say(store.clearAccount() ? "Account removed" : "Error occurred, Try Again!");
            showAccount();
        }
    }
}
