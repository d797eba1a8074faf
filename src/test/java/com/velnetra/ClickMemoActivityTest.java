/*
 * Robolectric tests of the memo detail screen. They cover showing a memo decrypted with its
 * images, opening an image, the see-as-encrypted item, delete confirmation, edit and
 * text-to-speech. Each test opens the screen for a memo id and then checks views, started
 * activities, dialogs or stored rows.
 */
package com.velnetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;

import com.jsibbold.zoomage.ZoomageView;
import com.velnetra.Activities.ClickImageActivity;
import com.velnetra.Activities.ClickMemoActivity;
import com.velnetra.Activities.EditMemoActivity;
import com.velnetra.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class ClickMemoActivityTest {

    /**
     * Two image entries keyed "0" and "1", in the JSON layout NewMemoActivity writes;
     * EditMemoActivityTest reuses it. The first entry, an app resource URI, is the one the image
     * tests open.
     */
    static final String IMAGES = "{\"0\":\"android.resource://com.velnetra/drawable/secured_icon\",\"1\":\"content://media/external/images/media/7\"}";

    private static RecyclerView images(ClickMemoActivity memo) {
        return memo.findViewById(R.id.click_memo_images_list);
    }

    @Test
    public void showsTheEncryptedMemoDecryptedWithItsImages() {
        String id = Ui.memo("Diary", "a secret", 5 * 60, IMAGES, true);
        ClickMemoActivity memo = Ui.start(ClickMemoActivity.class, id);
        assertTrue(Ui.shows(memo, "Diary"));
        assertTrue(Ui.shows(memo, "a secret"));
        // The 5 * 60 lines up with TimeAgo: 300 / 60 = 5 minutes, which is under 60 and not 1, so
        // the plural minutes phrase.
        assertTrue(Ui.shows(memo, "5 minutes ago"));
        assertEquals("Dec 01, 2026 10:00:00", memo.getSupportActionBar().getTitle());
        // Both images stay listed for an encrypted memo once it is decrypted.
        assertEquals(2, images(memo).getAdapter().getItemCount());
    }

    @Test
    public void tappingAnImageOpensItZoomable() throws Exception {
        String id = Ui.memo("Trip", "photos", 60, IMAGES, false);
        ClickMemoActivity memo = Ui.start(ClickMemoActivity.class, id);
        Ui.row(images(memo), 0).performClick();
        ClickImageActivity image = (ClickImageActivity) Ui.next(memo);
        assertEquals("android.resource://com.velnetra/drawable/secured_icon", image.getIntent().getStringExtra("clicked_image_uri"));
        ZoomageView view = image.findViewById(R.id.clicked_imageView);
        // The image loads asynchronously, so the loop polls up to 200 times 10 ms apart, about two
        // seconds, until a drawable appears.
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            Ui.idle();
        }
        assertNotNull(view.getDrawable());
    }

    @Test
    public void seeAsEncryptedShowsTheStoredTextOrSaysItIsPlain() {
        String id = Ui.memo("Diary", "a secret", 60, IMAGES, true);
        ClickMemoActivity memo = Ui.start(ClickMemoActivity.class, id);
        Ui.menu(memo, "See as encrypted");
        // Expects the raw stored value of column 1, the title, on screen instead of the decrypted
        // text.
        assertTrue(Ui.shows(memo, Ui.row(id).getString(1)));
        // In this mode only one image is listed, and tapping it opens the first URI of IMAGES.
        assertEquals(1, images(memo).getAdapter().getItemCount());
        Ui.row(images(memo), 0).performClick();
        assertEquals("android.resource://com.velnetra/drawable/secured_icon", shadowOf(memo).getNextStartedActivity().getStringExtra("clicked_image_uri"));

        ClickMemoActivity plain = Ui.start(ClickMemoActivity.class, Ui.memo("Groceries", "milk", 60, null, false));
        Ui.menu(plain, "See as encrypted");
        // A plain memo has no stored ciphertext to show, so a message appears instead.
        assertTrue(Ui.shows(plain, "This memo is not encrypted"));
    }

    @Test
    public void deleteFromTheMenuRemovesTheMemoOnlyAfterYes() throws Exception {
        String id = Ui.memo("Groceries", "milk", 60, null, false);
        ClickMemoActivity memo = Ui.start(ClickMemoActivity.class, id);
        Ui.menu(memo, "Delete");
        // The negative button must leave the row stored; only the positive button below deletes it
        // and returns to MainActivity.
        Ui.press(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(Ui.row(id));

        Ui.menu(memo, "Delete");
        Ui.press(DialogInterface.BUTTON_POSITIVE);
        assertNull(Ui.row(id));
        assertTrue(Ui.next(memo) instanceof MainActivity);
    }

    @Test
    public void editFromTheMenuOpensTheEditor() throws Exception {
        String id = Ui.memo("Groceries", "milk", 60, null, false);
        ClickMemoActivity memo = Ui.start(ClickMemoActivity.class, id);
        Ui.menu(memo, "Edit");
        EditMemoActivity editor = (EditMemoActivity) Ui.next(memo);
        assertEquals(id, editor.getIntent().getStringExtra("memo_id"));
    }

    @Test
    public void listenReadsTitleThenDescriptionAndBlankHasNothingToSay() {
        ClickMemoActivity memo = Ui.start(ClickMemoActivity.class, Ui.memo("Groceries", "milk", 60, null, false));
        Ui.menu(memo, "Listen");
        Ui.idle();
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The init listener is invoked by hand with SUCCESS; the spoken text expected is the
        // title, " \n ", then the description.
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Groceries \n milk", speech.getLastSpokenText());

        // A title and description of a single space each count as nothing to say.
        ClickMemoActivity blank = Ui.start(ClickMemoActivity.class, Ui.memo(" ", " ", 60, null, false));
        Ui.menu(blank, "Listen");
        assertTrue(Ui.shows(blank, "Nothing to say!"));
    }
}
