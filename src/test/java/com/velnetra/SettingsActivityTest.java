/*
 * Robolectric test that takes SettingsActivity through a whole account life: create, change
 * password, change security question, remove. Each step types into fields and taps a button
 * through tap, which also checks the toast, then reads the result back from AccountStore. The
 * steps must run in this order, since each relies on the password or question set by the one
 * before.
 */
package com.velnetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.velnetra.Activities.MainActivity;
import com.velnetra.Activities.SettingsActivity;
import com.velnetra.account.AccountStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static void type(Activity settings, int id, String text) {
        ((EditText) settings.findViewById(id)).setText(text);
    }

    /**
     * Checks only the most recent toast, so every button tapped here is expected to show one.
     */
    private static void tap(Activity settings, int id, String message) {
        settings.findViewById(id).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void createsChangesAndRemovesTheAccount() throws Exception {
        MainActivity main = Ui.start(MainActivity.class, null);
        Ui.menu(main, "Settings");
        SettingsActivity settings = (SettingsActivity) Ui.next(main);
        AccountStore store = AccountStore.getInstance(settings);

        type(settings, R.id.settings_password, "first");
        type(settings, R.id.settings_security_question, "Pet?");
        // Password and question alone are refused while the answer is empty, and nothing is
        // stored.
        tap(settings, R.id.settings_create_account, "Security answer is empty!");
        assertFalse(store.hasCredentials());
        type(settings, R.id.settings_security_answer, "Rex");
        tap(settings, R.id.settings_create_account, "Account created");
        assertEquals("first", store.loadAccount().getPassword());
        // Once the account exists the create button is hidden, and the current-password hint names
        // the question, since that field also accepts the answer (see the removal below).
        assertEquals(View.GONE, settings.findViewById(R.id.settings_create_account).getVisibility());
        assertTrue(((EditText) settings.findViewById(R.id.settings_current_password)).getHint().toString().contains("Pet?"));

        type(settings, R.id.settings_current_password, "wrong");
        type(settings, R.id.settings_password, "second");
        // A wrong current password leaves the stored password as "first".
        tap(settings, R.id.settings_change_password, "Wrong password!");
        assertEquals("first", store.loadAccount().getPassword());
        type(settings, R.id.settings_current_password, "first");
        type(settings, R.id.settings_password, "second");
        tap(settings, R.id.settings_change_password, "Password changed");
        // After the change, the old password no longer authorises removal.
        type(settings, R.id.settings_current_password, "first");
        tap(settings, R.id.settings_remove_account, "Wrong password!");

        // Changing the question is authorised by the current password, now "second".
        type(settings, R.id.settings_current_password, "second");
        type(settings, R.id.settings_security_question, "City?");
        type(settings, R.id.settings_security_answer, "Oslo");
        tap(settings, R.id.settings_change_question, "Security question changed");
        assertEquals("City?", store.loadAccount().getSecurityQuestion());

        // Removal is authorised here by the security answer "Oslo" typed into the current-password
        // field, not by the password; afterwards the create button shows again.
        type(settings, R.id.settings_current_password, "Oslo");
        tap(settings, R.id.settings_remove_account, "Account removed");
        assertFalse(store.hasCredentials());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_create_account).getVisibility());
    }
}
