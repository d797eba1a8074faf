/*
 * Robolectric tests of the memo list screen. They cover list order and decryption, search
 * filtering, the main menu, hiding the menu button on scroll, and tapping and long-pressing rows.
 * Memos are stored before MainActivity starts. Rows are checked through their title, description,
 * time-ago and lock icon views.
 */
package com.velnetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.mancj.materialsearchbar.MaterialSearchBar;
import com.velnetra.Activities.AboutActivity;
import com.velnetra.Activities.ClickMemoActivity;
import com.velnetra.Activities.EditMemoActivity;
import com.velnetra.Activities.MainActivity;
import com.velnetra.Activities.NewMemoActivity;
import com.velnetra.Activities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.memos_recyclerView);
    }

    @Test
    public void listsMemosNewestFirstDecryptingTheEncryptedOnes() {
        // The third arguments line up with the expected phrases. 259200 s is 4320 minutes, 72
        // hours, 3 days ("3 days ago"). 7200 s is 120 minutes, 2 hours ("2 hours ago"). Newest
        // first therefore puts Diary in row 0.
        Ui.memo("Groceries", "milk and eggs", 3 * 86400, null, false);
        Ui.memo("Diary", "a secret", 2 * 3600, null, true);
        MainActivity main = Ui.start(MainActivity.class, null);

        assertEquals(View.GONE, main.findViewById(R.id.no_memo_yet_textView).getVisibility());
        assertEquals(2, list(main).getAdapter().getItemCount());
        View first = Ui.row(list(main), 0);
        assertEquals("Diary", Ui.text(first, R.id.all_memos_title));
        assertEquals("a secret", Ui.text(first, R.id.all_memos_description));
        assertEquals("2 hours ago", Ui.text(first, R.id.all_memos_time_ago));
        // The lock icon is VISIBLE on encrypted rows and INVISIBLE, still taking its space, on
        // plain ones.
        assertEquals(View.VISIBLE, first.findViewById(R.id.encrypted_imageView).getVisibility());
        View second = Ui.row(list(main), 1);
        assertEquals("Groceries", Ui.text(second, R.id.all_memos_title));
        assertEquals("3 days ago", Ui.text(second, R.id.all_memos_time_ago));
        assertEquals(View.INVISIBLE, second.findViewById(R.id.encrypted_imageView).getVisibility());
    }

    @Test
    public void searchListsMatchingPlainMemosAndClearingRestoresAll() {
        Ui.memo("Groceries", "Milk and eggs", 300, null, false);
        Ui.memo("Work", "call the bank", 200, null, false);
        // Diary contains "milk" but is encrypted, so searchMemos leaves it out; "Milk and eggs"
        // matches regardless of case.
        Ui.memo("Diary", "milk again", 100, null, true);
        MainActivity main = Ui.start(MainActivity.class, null);
        MaterialSearchBar searchBar = main.findViewById(R.id.search_bar);

        searchBar.setText("milk");
        assertEquals(1, list(main).getAdapter().getItemCount());
        assertEquals("Groceries", Ui.text(Ui.row(list(main), 0), R.id.all_memos_title));

        // Clearing the text brings back all three memos, the encrypted one included.
        searchBar.setText("");
        assertEquals(3, list(main).getAdapter().getItemCount());
    }

    @Test
    public void menuOpensAddSettingsAndAbout() throws Exception {
        MainActivity main = Ui.start(MainActivity.class, null);
        Ui.menu(main, "Add memo");
        assertEquals(NewMemoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Ui.menu(main, "Settings");
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Ui.menu(main, "About");
        // The About screen is recognized by the app name shown on it.
        assertTrue(Ui.shows(Ui.next(main), "Velnetra"));
    }

    @Test
    public void scrollingDownHidesTheMenuButtonAndUpShowsIt() {
        // Thirty memos give the list enough rows to scroll within the 400-pixel-high layout below.
        for (int i = 0; i < 30; i++) {
            Ui.memo("Memo " + i, "text", i, null, false);
        }
        MainActivity main = Ui.start(MainActivity.class, null);
        Ui.row(list(main), 0);
        // The list is laid out at 480 by 400 pixels by hand, so scrollBy has a visible area to
        // scroll in.
        list(main).layout(0, 0, 480, 400);
        list(main).scrollBy(0, 200);
        assertEquals(View.GONE, main.findViewById(R.id.floating_button).getVisibility());
        // Scrolling down 200 hides the button, and scrolling back up 100 shows it again, so the
        // direction of the scroll decides, not the position.
        list(main).scrollBy(0, -100);
        assertEquals(View.VISIBLE, main.findViewById(R.id.floating_button).getVisibility());
    }

    @Test
    public void tappingARowOpensTheMemo() throws Exception {
        String id = Ui.memo("Groceries", "milk", 60, null, false);
        MainActivity main = Ui.start(MainActivity.class, null);
        Ui.row(list(main), 0).performClick();
        ClickMemoActivity memo = (ClickMemoActivity) Ui.next(main);
        assertEquals(id, memo.getIntent().getStringExtra("memo_id"));
        assertTrue(Ui.shows(memo, "milk"));
    }

    @Test
    public void longPressDeletesOnlyAfterYes() {
        String id = Ui.memo("Groceries", "milk", 60, null, false);
        MainActivity main = Ui.start(MainActivity.class, null);

        Ui.row(list(main), 0).performLongClick();
        // A long press opens a chooser, and "Delete" then asks for confirmation.
        Ui.pick("Delete");
        Ui.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, list(main).getAdapter().getItemCount());

        Ui.row(list(main), 0).performLongClick();
        Ui.pick("Delete");
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertNull(Ui.row(id));
        assertEquals(0, list(main).getAdapter().getItemCount());
        // Confirming empties the list and shows "Memo Deleted".
        assertTrue(Ui.shows(main, "Memo Deleted"));
    }

    @Test
    public void holdingARowShowsItsMenuWithoutOpeningTheMemo() {
        Ui.memo("Groceries", "milk", 60, null, false);
        MainActivity main = Ui.start(MainActivity.class, null);
        View row = Ui.row(list(main), 0);
        // Holding the press for a second of looper time must show the row's menu dialog, and the
        // later ACTION_UP must not also start ClickMemoActivity.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        Ui.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void longPressEditOpensTheEditor() throws Exception {
        String id = Ui.memo("Groceries", "milk", 60, null, false);
        MainActivity main = Ui.start(MainActivity.class, null);
        Ui.row(list(main), 0).performLongClick();
        Ui.pick("Edit");
        EditMemoActivity editor = (EditMemoActivity) Ui.next(main);
        assertEquals(id, editor.getIntent().getStringExtra("memo_id"));
        // The editor opened from the long-press menu shows the stored title.
        assertTrue(Ui.shows(editor, "Groceries"));
    }
}
