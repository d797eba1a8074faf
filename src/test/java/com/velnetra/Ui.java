/*
 * Helpers shared by the Robolectric tests that act as a user would and read state back. Memos can
 * be written straight into the database and their sealed fields opened again with the same token
 * scheme. Screens start from an intent that may carry a memo_id extra, and next follows the intent
 * a screen started. menu, pick and press drive dialogs, and they idle the main looper before and
 * after, so posted work has run; shows and row also idle before reading views.
 */
package com.velnetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velnetra.database.MemoDatabaseHelper;
import com.velnetra.util.AesCipher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the tests do as a user does: write memos as the app stores them, start screens from their
 * intents, choose from menus and dialogs, and read what a screen shows.
 */
final class Ui {

    /**
     * Builds a new helper on the test application's context at each call, so rows written here are
     * the ones the activities read.
     */
    static MemoDatabaseHelper db() {
        return new MemoDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Writes a memo in the stored layout of EditMemoActivity (token + ciphertext when encrypted)
     * and returns its id.
     */
    static String memo(String title, String description, long secondsAgo, String images, boolean encrypted) {
        // Time is in seconds since the epoch, moved back by secondsAgo; for example, 86400 gives a
        // memo one day old, which TimeAgo phrases as "yesterday". The display date is a fixed
        // string.
        long time = System.currentTimeMillis() / 1000L - secondsAgo;
        if (encrypted) {
            // Title, description and images are each sealed under their own random token, and null
            // images stay null; the last argument marks the row encrypted (1) or plain (0).
            db().insertMemo(seal(title), seal(description), "Dec 01, 2026 10:00:00", time, images == null ? null : seal(images), 1);
        } else {
            db().insertMemo(title, description, "Dec 01, 2026 10:00:00", time, images, 0);
        }
        // Reads the id back as the largest id in memos, which is the row just inserted when ids
        // grow with each insert.
        Cursor all = db().getReadableDatabase().rawQuery("SELECT max(id) FROM memos", null);
        all.moveToFirst();
        return all.getString(0);
    }

    static String seal(String value) {
        String token = AesCipher.randomToken();
        // The token is stored in front of the ciphertext, so open can split the two apart again.
        return token + AesCipher.encrypt(value, token);
    }

    static Cursor row(String id) {
        Cursor cursor = db().getMemoById(id);
        // Null when no memo has this id, otherwise the cursor already on its row.
        return cursor.moveToFirst() ? cursor : null;
    }

    static String open(String stored) {
        // Undoes seal: the head of the stored text is passed as the token and the tail as the
        // ciphertext.
        return AesCipher.decrypt(AesCipher.tail(stored), AesCipher.head(stored));
    }

    /**
     * A null memoId starts the screen with no extra, as MainActivity is started. setup() takes the
     * activity through create, start and resume, so its views exist.
     */
    static <T extends Activity> T start(Class<T> screen, String memoId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (memoId != null) {
            intent.putExtra("memo_id", memoId);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Starts the screen that the given one asked for last, from that intent.
     */
    static Activity next(Activity from) throws ClassNotFoundException {
        // Takes the next started intent off the shadow's queue, so successive calls give
        // successive screens; if nothing was started the intent is null and getComponent throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The screen class is loaded by the name in the intent's component, so callers need not
        // know which screen comes next.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the speed-dial button and chooses the item with this title.
     */
    static void menu(Activity activity, String title) {
        // The tap is expected to open a list dialog of titles, which pick then reads.
        activity.findViewById(R.id.floating_button).performClick();
        pick(title);
    }

    /**
     * Chooses the item with this title in the list dialog shown last.
     */
    static void pick(String title) {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both the support and the platform AlertDialog are accepted; any other dialog fails the
        // cast.
        ListView list = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : ((android.app.AlertDialog) dialog).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches on the item's text and clicks the first match, passing i as both position
            // and id.
            if (list.getAdapter().getItem(i).toString().equals(title)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + title);
    }

    /**
     * Presses a button (DialogInterface.BUTTON_...) of the support AlertDialog shown last.
     */
    static void press(int button) {
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    static View row(RecyclerView list, int position) {
        idle();
        // Forces a 480 by 4000 pixel layout so the RecyclerView binds its rows; a position laid
        // out beyond that height has no holder and gives a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Whether any view of the screen shows this text, a Snackbar's message included.
     */
    static boolean shows(Activity activity, String text) {
        idle();
        // Starts at the window's decor view, the root above the content layout, so views attached
        // outside the activity's own layout are searched too.
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        // Depth-first search for an exact whole-text match, so "a secret" does not match a view
        // showing "a secret!".
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
