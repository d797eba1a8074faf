/*
 * Robolectric tests that drive the memo editor through the speed-dial menu as a user would, then
 * check both the screens and the rows the database holds. write opens the editor from a fresh
 * MainActivity and fills in the title and description, leaving the save to the test. The first
 * test saves a plain memo and an encrypted one, reads the stored columns back and reopens each
 * memo in ClickMemoActivity. The second checks that a blank description is refused.
 */
package com.velnetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velnetra.Activities.ClickMemoActivity;
import com.velnetra.Activities.MainActivity;
import com.velnetra.Activities.NewMemoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewMemoActivityTest {

    /**
     * Returns the editor before any save, so the caller chooses "Save" or "Save encrypted". Memos
     * saved by earlier calls in the same test stay in the database, which is why the first test
     * later counts two.
     */
    private static NewMemoActivity write(String title, String description) throws Exception {
        MainActivity main = Ui.start(MainActivity.class, null);
        Ui.menu(main, "Add memo");
        // Ui.next builds whatever activity the menu choice started, so the cast fails if "Add
        // memo" opened another screen.
        NewMemoActivity newMemo = (NewMemoActivity) Ui.next(main);
        ((EditText) newMemo.findViewById(R.id.new_memo_title_edittext)).setText(title);
        ((EditText) newMemo.findViewById(R.id.new_memo_description_edittext)).setText(description);
        return newMemo;
    }

    @Test
    public void makesAPlainMemoWithImagesAndAnEncryptedOne() throws Exception {
        NewMemoActivity newMemo = write("Trip", "photos");
        Ui.menu(newMemo, "Add image");
        EditMemoActivityTest.pickImages(newMemo, "content://media/external/images/media/1", "content://media/external/images/media/2");
        assertEquals(2, ((LinearLayout) newMemo.findViewById(R.id.new_memo_images_list)).getChildCount());
        Ui.menu(newMemo, "Save");
        assertTrue(Ui.next(newMemo) instanceof MainActivity);

        newMemo = write("Diary", "a secret");
        Ui.menu(newMemo, "Add image");
        EditMemoActivityTest.pickImages(newMemo, "content://media/external/images/media/3");
        // This memo takes the encrypted path, so the two rows differ in their flag column.
        Ui.menu(newMemo, "Save encrypted");
        MainActivity main = (MainActivity) Ui.next(newMemo);
        RecyclerView list = main.findViewById(R.id.memos_recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(Ui.shows(main, "Diary"));
        assertTrue(Ui.shows(main, "Trip"));

        // The test expects the newest memo first: the first row is Diary, saved second. Column 6
        // is the encrypted flag (1 or 0), column 2 the description and column 5 the images, which
        // Ui.open must unseal only on the encrypted row.
        Cursor all = Ui.db().getAllMemos();
        all.moveToNext();
        String diary = all.getString(0);
        assertEquals(1, all.getInt(6));
        assertEquals("a secret", Ui.open(all.getString(2)));
        // The images column is a JSON object keyed by position as strings, so the one Diary image
        // sits under "0" and Trip's second image under "1".
        assertEquals("content://media/external/images/media/3", new JSONObject(Ui.open(all.getString(5))).getString("0"));
        all.moveToNext();
        String trip = all.getString(0);
        assertEquals(0, all.getInt(6));
        assertEquals("content://media/external/images/media/2", new JSONObject(all.getString(5)).getString("1"));

        // The ids read above are passed as the memo_id extra; the encrypted memo must show its
        // description in plain text.
        ClickMemoActivity memo = Ui.start(ClickMemoActivity.class, diary);
        assertTrue(Ui.shows(memo, "a secret"));
        assertEquals(1, ((RecyclerView) memo.findViewById(R.id.click_memo_images_list)).getAdapter().getItemCount());
        memo = Ui.start(ClickMemoActivity.class, trip);
        assertEquals(2, ((RecyclerView) memo.findViewById(R.id.click_memo_images_list)).getAdapter().getItemCount());
    }

    @Test
    public void emptyDescriptionIsRefusedAndWritesNothing() throws Exception {
        // A description of only spaces is expected to count as empty: a message on the editor and
        // no row written.
        NewMemoActivity newMemo = write("Trip", "  ");
        Ui.menu(newMemo, "Save");
        assertTrue(Ui.shows(newMemo, "Memo content is empty!"));
        assertEquals(0, Ui.db().getAllMemos().getCount());
    }
}
