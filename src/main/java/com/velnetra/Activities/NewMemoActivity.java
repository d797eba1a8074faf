/*
 * Collects a title, a description and picked images, then writes one row through
 * MemoDatabaseHelper.insertMemo. The speed-dial menu drives everything. Its two save items call
 * saveMemo without or with encryption. Its add-image item opens the picker through
 * EditMemoActivity.openImagePicker, and the picker's callbacks append to imageUris and to the
 * on-screen list. imageUris is the only state that picking and saving share, and its order becomes
 * the JSON keys. After a successful insert, the task is cleared and MainActivity starts fresh.
 */
package com.velnetra.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.asksira.bsimagepicker.BSImagePicker;
import com.bumptech.glide.Glide;
import com.velnetra.R;
import com.velnetra.database.MemoDatabaseHelper;
import com.velnetra.util.AesCipher;
import com.velnetra.util.TimeFormatter;

import io.github.yavski.fabspeeddial.FabSpeedDial;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Screen for writing a new memo, plain or encrypted, with images from the image picker. The memo
 * is stored in the layout that EditMemoActivity writes and every screen reads back.
 */
public class NewMemoActivity extends AppCompatActivity implements BSImagePicker.OnSingleImageSelectedListener, BSImagePicker.OnMultiImageSelectedListener {

    private MemoDatabaseHelper database;
    private EditText titleEdit, descriptionEdit;
    private LinearLayout imagesList;
    /**
     * Picked images in pick order. Index i becomes JSON key "i" at save time, and the list's size
     * is handed to the picker each time it opens.
     */
    private List<Uri> imageUris = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_memo);

        getSupportActionBar().setTitle("New Memo");

        database = new MemoDatabaseHelper(this);
        titleEdit = findViewById(R.id.new_memo_title_edittext);
        descriptionEdit = findViewById(R.id.new_memo_description_edittext);
        imagesList = findViewById(R.id.new_memo_images_list);

        FabSpeedDial fabMenu = findViewById(R.id.floating_button);
        fabMenu.setMenuListener(new FabSpeedDial.MenuListener() {
            @Override
            public boolean onPrepareMenu(android.support.design.internal.NavigationMenu menu) {
                // Nothing is altered before the menu opens.
                return true;
            }

            @Override
            public void onMenuClosed() {

            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.new_memo_save:
                        saveMemo(false);
                        break;
                    case R.id.new_memo_save_encrypted:
                        saveMemo(true);
                        break;
                    case R.id.new_memo_add_image:
                        // Passes how many images are already held. Nothing is added here; picks
                        // arrive later through onSingleImageSelected and onMultiImageSelected.
                        EditMemoActivity.openImagePicker(NewMemoActivity.this, imageUris.size());
                        break;
                }
                // Every item counts as handled, including ids not matched above.
                return true;
            }
        });
    }

    /**
     * A fresh token followed by the value's ciphertext under it, which AesCipher.head and tail
     * split again.
     */
    private static String seal(String value) {
        // Each call draws its own token, so title, description and images are each sealed under a
        // different one. The token sits in front of the ciphertext, which is how it is found
        // again.
        String token = AesCipher.randomToken();
        return token + AesCipher.encrypt(value, token);
    }

    /**
     * Checks the input as EditMemoActivity does, then inserts the memo with its images as JSON
     * ({"0": uri, ...}, null when there are none); when encrypted, each of the three is sealed
     * under its own token.
     */
    private void saveMemo(boolean encrypted) {
        String title = titleEdit.getText().toString().trim();
        String description = descriptionEdit.getText().toString().trim();
        // One TimeFormatter supplies both the display date text and the Unix timestamp that the
        // memos table sorts by. Neither value is ever sealed, so ordering and the shown time work
        // for encrypted memos too.
        TimeFormatter clock = new TimeFormatter();
        String date = clock.getDateString() + " " + clock.getTimeString();

        // The title is checked before the description, so with both empty only the title message
        // shows and focus goes to the title. Whitespace-only input counts as empty because of the
        // trim above.
        if (title.isEmpty()) {
            Snackbar.make(findViewById(android.R.id.content), "Memo title is empty!", Snackbar.LENGTH_LONG).show();
            titleEdit.requestFocus();
            return;
        }
        if (description.isEmpty()) {
            Snackbar.make(findViewById(android.R.id.content), "Memo content is empty!", Snackbar.LENGTH_LONG).show();
            descriptionEdit.requestFocus();
            return;
        }

        // Stays null when no image was picked, so the images column stores SQL NULL rather than an
        // empty object. An encrypted save leaves that null unsealed.
        String images = null;
        if (!imageUris.isEmpty()) {
            // LinkedHashMap keeps the keys in the order they are added. For example, two picks
            // give keys "0" and "1", each mapped to the URI's string form.
            Map<String, String> jsonUris = new LinkedHashMap<>();
            for (int i = 0; i < imageUris.size(); i++) {
                jsonUris.put(String.valueOf(i), String.valueOf(imageUris.get(i)));
            }
            images = new JSONObject(jsonUris).toString();
        }

        // The last argument fills column 6: 1 marks the three sealed values that readers must
        // split and decrypt, and 0 marks plain text.
        boolean saved = encrypted
                ? database.insertMemo(seal(title), seal(description), date, clock.getUnixTime(), images == null ? null : seal(images), 1)
                : database.insertMemo(title, description, date, clock.getUnixTime(), images, 0);
        if (saved) {
            Toast.makeText(this, "Memo Saved", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK together with CLEAR_TASK drops this screen and everything beneath it, so
            // the back stack holds only the new MainActivity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            // insertMemo returned false. The typed fields and picked images stay in place so the
            // user can retry.
            Snackbar.make(findViewById(android.R.id.content), "Error occurred, Try Again!", Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSingleImageSelected(Uri uri) {
        // Routes a single pick through the multi-image path so both kinds of pick append the same
        // way.
        onMultiImageSelected(Collections.singletonList(uri));
    }

    /**
     * Adds each picked image to the memo and lists it as a row of all_images_layout.
     */
    @Override
    public void onMultiImageSelected(List<Uri> list) {
        for (Uri uri : list) {
            imageUris.add(uri);
            // Inflated with the list as parent for its layout params but not attached, then added
            // once Glide has been given it as a target. The cast needs all_images_layout's root to
            // be an ImageView.
            ImageView row = (ImageView) getLayoutInflater().inflate(R.layout.all_images_layout, imagesList, false);
            Glide.with(this).load(uri).into(row);
            imagesList.addView(row);
        }
    }
}
