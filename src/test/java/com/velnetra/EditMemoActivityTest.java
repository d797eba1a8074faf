/*
 * Robolectric tests of the memo editor. They cover reloading and re-saving encrypted and plain
 * memos, the empty-field checks, the back-press dialog, and picking and deleting images up to the
 * thirty-image cap. They also cover text-to-speech and voice input, with and without a recognizer.
 * pickImages answers the editor's pending ACTION_GET_CONTENT request with a ClipData result, the
 * way a system picker replies.
 */
package com.velnetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.velnetra.Activities.ClickImageActivity;
import com.velnetra.Activities.EditMemoActivity;
import com.velnetra.Activities.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditMemoActivityTest {

    private static EditText field(Activity editor, int id) {
        return editor.findViewById(id);
    }

    private static RecyclerView images(EditMemoActivity editor) {
        return editor.findViewById(R.id.edit_memo_images_list);
    }

    /**
     * Answers the image picker that the editor started with these images.
     */
    static void pickImages(Activity activity, String... uris) {
        Ui.idle();
        // The request is peeked rather than taken, so it stays in place. receiveResult needs that
        // same intent to route the result back to the editor's onActivityResult.
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        // The first URI becomes item 0 and the rest follow in order, so the editor receives them
        // in pick order. At least one URI is required, since uris[0] is read.
        ClipData picked = ClipData.newRawUri("images", Uri.parse(uris[0]));
        for (int i = 1; i < uris.length; i++) {
            picked.addItem(new ClipData.Item(Uri.parse(uris[i])));
        }
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        Ui.idle();
    }

    @Test
    public void savesAnEncryptedMemoEncryptedAgainWithFreshTokens() throws Exception {
        String id = Ui.memo("Diary", "a secret", 60, ClickMemoActivityTest.IMAGES, true);
        String before = Ui.row(id).getString(1);
        EditMemoActivity editor = Ui.start(EditMemoActivity.class, id);
        assertEquals("Diary", field(editor, R.id.edit_memo_title_edittext).getText().toString());
        assertEquals("a secret", field(editor, R.id.edit_memo_description_edittext).getText().toString());
        assertEquals(2, images(editor).getAdapter().getItemCount());

        field(editor, R.id.edit_memo_title_edittext).setText("  Dear diary ");
        Ui.menu(editor, "Save");

        Cursor row = Ui.row(id);
        assertEquals(1, row.getInt(6));
        // Compares the first ten characters of the old and new title values. The token sits at the
        // front, so a different prefix shows the title was sealed again on save rather than kept
        // as it was.
        assertNotEquals(before.substring(0, 10), row.getString(1).substring(0, 10));
        // The title typed with spaces around it is expected back trimmed.
        assertEquals("Dear diary", Ui.open(row.getString(1)));
        assertEquals("a secret", Ui.open(row.getString(2)));
        // Both sides go through JSONObject, so formatting differences in the stored JSON don't
        // affect the comparison.
        assertEquals(new JSONObject(ClickMemoActivityTest.IMAGES).toString(), new JSONObject(Ui.open(row.getString(5))).toString());
        assertTrue(Ui.next(editor) instanceof MainActivity);
    }

    @Test
    public void savesAPlainMemoPlainAndRefusesAnEmptyTitle() {
        String id = Ui.memo("Groceries", "milk", 60, null, false);
        EditMemoActivity editor = Ui.start(EditMemoActivity.class, id);
        // A single space trims to empty, so the save is refused and the row keeps its old title.
        field(editor, R.id.edit_memo_title_edittext).setText(" ");
        Ui.menu(editor, "Save");
        assertTrue(Ui.shows(editor, "Memo title is empty!"));
        assertEquals("Groceries", Ui.row(id).getString(1));

        field(editor, R.id.edit_memo_title_edittext).setText("Shopping");
        field(editor, R.id.edit_memo_description_edittext).setText("");
        Ui.menu(editor, "Save");
        assertTrue(Ui.shows(editor, "Memo content is empty!"));

        field(editor, R.id.edit_memo_description_edittext).setText("milk, bread");
        Ui.menu(editor, "Save");
        Cursor row = Ui.row(id);
        assertEquals("Shopping", row.getString(1));
        assertEquals("milk, bread", row.getString(2));
        // Flag 0: a plain memo stays plain after editing.
        assertEquals(0, row.getInt(6));
    }

    @Test
    public void backWithTextAsksToSaveDiscardOrCancel() {
        EditMemoActivity editor = Ui.start(EditMemoActivity.class, Ui.memo("Groceries", "milk", 60, null, false));
        // With text in the fields, back shows a three-way dialog instead of leaving at once.
        editor.onBackPressed();
        Ui.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Save", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Discard", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Cancel keeps the editor open; pressing back again and choosing Discard then finishes it.
        Ui.press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(!editor.isFinishing());
        editor.onBackPressed();
        Ui.press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void picksImagesDeletesOneAndSavesTheRest() throws Exception {
        String id = Ui.memo("Trip", "photos", 60, null, false);
        EditMemoActivity editor = Ui.start(EditMemoActivity.class, id);
        Ui.menu(editor, "Add image");
        pickImages(editor, "content://media/external/images/media/1", "content://media/external/images/media/2");
        assertEquals(2, images(editor).getAdapter().getItemCount());

        // Tapping a row offers a choice, and "See image" starts ClickImageActivity.
        Ui.row(images(editor), 1).performClick();
        Ui.pick("See image");
        assertEquals(ClickImageActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        // Deleting row 0 leaves the second pick, which the save below stores under key "0". Keys
        // are numbered from the remaining list, not kept from pick time.
        Ui.row(images(editor), 0).performClick();
        Ui.pick("Delete image");
        assertEquals(1, images(editor).getAdapter().getItemCount());

        Ui.menu(editor, "Save");
        JSONObject saved = new JSONObject(Ui.row(id).getString(5));
        assertEquals(1, saved.length());
        assertEquals("content://media/external/images/media/2", saved.getString("0"));
    }

    @Test
    public void pickingMoreThanThirtyImagesKeepsThirty() {
        EditMemoActivity editor = Ui.start(EditMemoActivity.class, Ui.memo("Trip", "photos", 60, null, false));
        Ui.menu(editor, "Add image");
        // Thirty-one picks against a cap of thirty leave exactly thirty in the list.
        String[] uris = new String[31];
        for (int i = 0; i < uris.length; i++) {
            uris[i] = "content://media/external/images/media/" + i;
        }
        pickImages(editor, uris);
        assertEquals(30, images(editor).getAdapter().getItemCount());
    }

    @Test
    public void listenReadsTheFields() {
        EditMemoActivity editor = Ui.start(EditMemoActivity.class, Ui.memo("Groceries", "milk", 60, null, false));
        Ui.menu(editor, "Listen");
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Same spoken format as the detail screen: title, " \n ", description.
        assertEquals("Groceries \n milk", speech.getLastSpokenText());
    }

    @Test
    public void voiceInputAppendsTheBestResultAndAnswersThanks() {
        EditMemoActivity editor = Ui.start(EditMemoActivity.class, Ui.memo("Groceries", "milk", 60, null, false));
        Ui.menu(editor, "Voice input");
        Intent request = shadowOf(editor).peekNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
        // Two candidates, of which only the first is appended after a space, so "milk" becomes
        // "milk thanks mimosa". That text also draws a reply toast.
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("thanks mimosa", "tanks")));
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals("milk thanks mimosa", field(editor, R.id.edit_memo_description_edittext).getText().toString());
        assertEquals("Velnetra said: You're welcome dear user <3", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void voiceInputWithoutARecognizerOpensTheStorePage() {
        EditMemoActivity editor = Ui.start(EditMemoActivity.class, Ui.memo("Groceries", "milk", 60, null, false));
        // checkActivities(true) makes starting an intent that nothing resolves fail. Only
        // ACTION_VIEW on the store URI is given a resolver here, so voice input has to open that
        // page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Uri store = Uri.parse("market://details?id=com.google.android.googlequicksearchbox");
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "store";
        market.activityInfo.name = "Store";
        shadowOf(editor.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, store), market);
        Ui.menu(editor, "Voice input");
        assertEquals(store, shadowOf(editor).getNextStartedActivity().getData());
    }
}
