/*
 * Lets the user edit one stored memo, chosen by the "memo_id" extra: onCreate sets up the views
 * and then loadMemo fills the title, description and image list from that database row, decrypting
 * them when the row's flag in column 6 is 1. Image URIs are kept in two lists that match index for
 * index: imageUris is what gets saved, and imageItems is what the RecyclerView adapter shows. The
 * picker callbacks and the delete action change both lists together. saveMemo reads the row again
 * to find its encryption flag, then stores the edited fields with that same flag and goes back to
 * MainActivity. Voice input adds recognised speech to the description, and text-to-speech reads
 * the memo aloud.
 */
package com.velnetra.Activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.asksira.bsimagepicker.BSImagePicker;
import com.velnetra.R;
import com.velnetra.database.MemoDatabaseHelper;
import com.velnetra.util.AesCipher;
import com.velnetra.util.TimeFormatter;
import com.velnetra.util.UriHolder;

import io.github.yavski.fabspeeddial.FabSpeedDial;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both BSImagePicker listener interfaces so that the picker dialog opened by
 * openImagePicker sends the chosen URIs back to this activity.
 */
public class EditMemoActivity extends AppCompatActivity implements BSImagePicker.OnSingleImageSelectedListener, BSImagePicker.OnMultiImageSelectedListener {

    /**
     * Shared by loadMemo and saveMemo. Each of them runs its own query into this field and closes
     * the cursor before returning.
     */
    private Cursor cursor;
    private MemoDatabaseHelper database;
    private TextToSpeech tts;

    private EditText titleEdit, descriptionEdit;
    private FabSpeedDial fabMenu;
    private TimeFormatter clock;
    /**
     * onCreate replaces the null with an empty list before loadMemo runs, because loadMemo and the
     * picker callbacks only ever append to it.
     */
    private List<Uri> imageUris = null;

    private RecyclerView imagesList;
    private ImageAdapter imageAdapter;
    /**
     * Must stay in the same order as imageUris. ImageAdapter deletes an image by removing the same
     * position from both lists.
     */
    private List<UriHolder> imageItems;

    /**
     * Kept as a string because both database lookups and the update take the id as text, exactly
     * as MainActivity passes it.
     */
    private String memoId;

    /**
     * Fills the editors from the row for memoId. Column 1 is the title, 2 the description, 5 the
     * image JSON (or null) and 6 the encryption flag. Every row the query returns is applied in
     * turn.
     */
    private void loadMemo() {

        cursor = database.getMemoById(memoId);

        while (cursor.moveToNext()) {

            int encrypted = cursor.getInt(6);

            if (encrypted == 1) {
                //Encrypted memo
                String encryptedTitle = cursor.getString(1);
                String encryptedDescription = cursor.getString(2);

                // Each encrypted value is stored as a token followed by ciphertext, the layout
                // saveMemo writes. head takes the token and tail takes the ciphertext, and decrypt
                // needs both parts.
                String titleToken = AesCipher.head(encryptedTitle);
                String descriptionToken = AesCipher.head(encryptedDescription);

                String cipherTitle = AesCipher.tail(encryptedTitle);
                String cipherDescription = AesCipher.tail(encryptedDescription);

                String title = AesCipher.decrypt(cipherTitle, titleToken);
                String description = AesCipher.decrypt(cipherDescription, descriptionToken);

                titleEdit.setText(title);
                descriptionEdit.setText(description);

                if (cursor.getString(5) != null) {

                    try {
                        String encryptedUris = cursor.getString(5);
                        String urisToken = AesCipher.head(encryptedUris);
                        String cipherUris = AesCipher.tail(encryptedUris);

                        String uris = AesCipher.decrypt(cipherUris, urisToken);

                        // The JSON object maps the keys "0", "1" and so on to URI strings, as
                        // saveMemo builds it. For example, {"0":u0,"1":u1} has length 2, so keys
                        // "0" and "1" are read in order. If a key is missing, getString throws,
                        // and the catch below ends the image loading.
                        JSONObject jsonUris = new JSONObject(uris);

                        for (int i = 0; i < jsonUris.length(); i++) {

                            imageUris.add(Uri.parse(jsonUris.getString(String.valueOf(i))));

                        }

                        // imageUris was empty before this row was read, so copying every entry
                        // makes imageItems match it index for index.
                        for (int i = 0; i < imageUris.size(); i++) {

                            UriHolder imageHolder = new UriHolder(imageUris.get(i));
                            imageItems.add(imageHolder);

                        }

                        // The adapter wraps the shared imageItems list itself, so later appends
                        // and removals show up once the list is rebound.
                        imageAdapter = new ImageAdapter(imageItems, this);
                        imagesList.setAdapter(imageAdapter);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                //normal memo

                titleEdit.setText(cursor.getString(1));
                descriptionEdit.setText(cursor.getString(2));

                if (cursor.getString(5) != null) {

                    try {

                        // Unencrypted rows keep the same JSON format, just without the token
                        // prefix and without encryption.
                        JSONObject jsonUris = new JSONObject(cursor.getString(5));

                        for (int i = 0; i < jsonUris.length(); i++) {

                            imageUris.add(Uri.parse(jsonUris.getString(String.valueOf(i))));

                        }

                        for (int i = 0; i < imageUris.size(); i++) {

                            UriHolder imageHolder = new UriHolder(imageUris.get(i));
                            imageItems.add(imageHolder);

                        }

                        imageAdapter = new ImageAdapter(imageItems, this);
                        imagesList.setAdapter(imageAdapter);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        }
        // Closed here because saveMemo reassigns the cursor field to a fresh query.
        cursor.close();
    }

    /**
     * Opens the system speech recognizer. Request code 100 is the value onActivityResult checks to
     * know the result came from here.
     */
    private void startVoiceInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Hi There! tell me your memo, i am listening...");
        try {
            startActivityForResult(intent, 100);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this,
                    "To use this feature, You have to download google voice support", Toast.LENGTH_LONG).show();
            e.printStackTrace();

            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.google.android.googlequicksearchbox")));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.google.android.googlequicksearchbox")));
            }

        }
    }

    /**
     * Refuses to speak only when both fields are blank after trimming. Otherwise it shuts down any
     * earlier engine and creates a new one, because a TextToSpeech instance can only speak after
     * its onInit callback reports it is ready.
     */
    private void speakMemo() {
        if (titleEdit.getText().toString().trim().isEmpty() && descriptionEdit.getText().toString().trim().isEmpty()) {
            Snackbar.make(this.findViewById(android.R.id.content), "Nothing to say!", Snackbar.LENGTH_LONG).show();
        } else {
            if (tts != null) {
                tts.shutdown();
            }
            tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // Any status other than ERROR is treated as ready. QUEUE_FLUSH drops anything
                    // still queued, and the title and description are spoken as one text separated
                    // by a line break.
                    if (status != TextToSpeech.ERROR) {
                        tts.setLanguage(Locale.getDefault());
                        String title = titleEdit.getText().toString() + " \n " + descriptionEdit.getText().toString();
                        tts.speak(title, TextToSpeech.QUEUE_FLUSH, null);
                    }
                }
            });
        }
    }

    /**
     * Static so that it can be called with any AppCompatActivity. The upper limit subtracts the
     * images already attached, so 12 attached images allow at most 18 more, and at least one must
     * be chosen.
     */
    static void openImagePicker(AppCompatActivity activity, int attached) {
        new BSImagePicker.Builder("com.velnetra.Activities")
                .isMultiSelect()
                .setMinimumMultiSelectCount(1)
                .setMaximumMultiSelectCount(30 - attached)
                .setMultiSelectBarBgColor(android.R.color.white)
                .setMultiSelectTextColor(R.color.colorPrimary)
                .setMultiSelectDoneTextColor(R.color.colorAccent)
                .setOverSelectTextColor(R.color.error_text)
                .disableOverSelectionMessage()
                .build().show(activity.getSupportFragmentManager(), "picker");

    }

    /**
     * Both fields are trimmed before they are checked and stored. The title is checked first, so
     * when both are empty only the title error is shown and the title field gets focus.
     */
    private void saveMemo() {

        String title = titleEdit.getText().toString().trim();
        String description = descriptionEdit.getText().toString().trim();
        // Two forms of the save time are stored: a readable date and time string, and the Unix
        // time that MainActivity turns into a "time ago" label.
        String date = clock.getDateString() + " " + clock.getTimeString();
        long timestamp = clock.getUnixTime();

        if (title.isEmpty()) {
            Snackbar.make(this.findViewById(android.R.id.content), "Memo title is empty!", Snackbar.LENGTH_LONG).show();
            titleEdit.requestFocus();
        } else if (description.isEmpty()) {
            Snackbar.make(this.findViewById(android.R.id.content), "Memo content is empty!", Snackbar.LENGTH_LONG).show();
            descriptionEdit.requestFocus();
        } else {

            // Queries the row again only to read its flag. If no row matches memoId, nothing is
            // written and no message appears.
            cursor = database.getMemoById(memoId);
            if (cursor.moveToNext()) {

                int encrypted = cursor.getInt(6);
                if (encrypted == 1) {
                    if (imageUris == null) {

                        // A fresh token is drawn for each field on every save. Each stored value
                        // is that token followed by the ciphertext, which is the layout loadMemo
                        // splits with head and tail.
                        String titleToken = AesCipher.randomToken();
                        String descriptionToken = AesCipher.randomToken();

                        String encryptedTitle = titleToken + AesCipher.encrypt(title, titleToken);
                        String encryptedDescription = descriptionToken + AesCipher.encrypt(description, descriptionToken);

                        if (database.updateMemo(memoId, encryptedTitle, encryptedDescription, date, timestamp, null, 1)) {
                            Toast.makeText(this, "Memo Updated", Toast.LENGTH_SHORT).show();
                            returnToMain();
                        } else {
                            Snackbar.make(this.findViewById(android.R.id.content), "Error occurred, Try Again!", Snackbar.LENGTH_LONG).show();
                        }
                    } else {

                        try {
                            // Keys are list indexes as strings, the format loadMemo reads back.
                            // With every image deleted, the stored value is "{}", which loads as
                            // zero images.
                            JSONObject jsonUris = new JSONObject();

                            for (int i = 0; i < imageUris.size(); i++) {
                                jsonUris.put(String.valueOf(i), String.valueOf(imageUris.get(i)));
                            }

                            String titleToken = AesCipher.randomToken();
                            String descriptionToken = AesCipher.randomToken();
                            String imagesToken = AesCipher.randomToken();

                            String encryptedTitle = titleToken + AesCipher.encrypt(title, titleToken);
                            String encryptedDescription = descriptionToken + AesCipher.encrypt(description, descriptionToken);
                            // The image JSON is encrypted with its own token, exactly like the
                            // text fields.
                            String encryptedImages = imagesToken + AesCipher.encrypt(jsonUris.toString(), imagesToken);

                            if (database.updateMemo(memoId, encryptedTitle, encryptedDescription, date, timestamp, encryptedImages, 1)) {
                                Toast.makeText(this, "Memo Updated", Toast.LENGTH_SHORT).show();
                                returnToMain();
                            } else {
                                Snackbar.make(this.findViewById(android.R.id.content), "Error occurred, Try Again!", Snackbar.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (imageUris == null) {

                        if (database.insertMemo(title, description, date, timestamp, null, 0)) {
                            Toast.makeText(this, "Memo Updated", Toast.LENGTH_SHORT).show();
                            returnToMain();
                        } else {
                            Snackbar.make(this.findViewById(android.R.id.content), "Error occurred, Try Again!", Snackbar.LENGTH_LONG).show();
                        }

                    } else {

                        try {
                            JSONObject jsonUris = new JSONObject();

                            for (int i = 0; i < imageUris.size(); i++) {
                                jsonUris.put(String.valueOf(i), String.valueOf(imageUris.get(i)));
                            }

                            // Unencrypted rows store the JSON string as it is, with flag 0.
                            if (database.updateMemo(memoId, title, description, date, timestamp, jsonUris.toString(), 0)) {
                                Toast.makeText(this, "Memo Updated", Toast.LENGTH_SHORT).show();
                                returnToMain();
                            } else {
                                Snackbar.make(this.findViewById(android.R.id.content), "Error occurred, Try Again!", Snackbar.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
            // Reached on every path that queried the row. The validation-failure branches never
            // open a cursor.
            cursor.close();
        }
    }

    /**
     * NEW_TASK together with CLEAR_TASK empties the back stack, so MainActivity starts fresh and
     * loads the memo list again in its onCreate. finish ends this screen.
     */
    private void returnToMain() {
        Intent intent = new Intent(EditMemoActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Leaves without asking only when both fields are blank and imageUris is null. Otherwise a
     * dialog offers Save, Discard or Cancel. Save runs saveMemo, which keeps the user here if
     * validation fails, and Discard returns to the list without writing anything.
     */
    @Override
    public void onBackPressed() {

        if (titleEdit.getText().toString().trim().isEmpty() && descriptionEdit.getText().toString().trim().isEmpty() && imageUris == null) {
            super.onBackPressed();
        } else {
            new android.support.v7.app.AlertDialog.Builder(this)
                    .setMessage("Save your memo or discard it?")
                    .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveMemo();
                        }
                    }).setNeutralButton("Discard", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    returnToMain();
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * Adds the URI to both lists at the same index and then rebuilds the adapter over the shared
     * list.
     */
    @Override
    public void onSingleImageSelected(Uri uri) {

        imageUris.add(uri);

        UriHolder imageHolder = new UriHolder(uri);
        imageItems.add(imageHolder);

        imageAdapter = new ImageAdapter(imageItems, this);
        imagesList.setAdapter(imageAdapter);

    }

    /**
     * Adds each picked URI to both lists in the order the picker returns them, so the indexes stay
     * matched.
     */
    @Override
    public void onMultiImageSelected(List<Uri> list) {

        for (int i = 0; i < list.size(); i++) {

            UriHolder imageHolder = new UriHolder(list.get(i));
            imageItems.add(imageHolder);
            imageUris.add(list.get(i));
        }

        imageAdapter = new ImageAdapter(imageItems, this);
        imagesList.setAdapter(imageAdapter);

    }

    /**
     * Only request code 100, from startVoiceInput, is handled. The recognizer's first candidate is
     * added to the end of the description after one space. For example, "buy milk" plus "and eggs"
     * becomes "buy milk and eggs", and an empty description gets a leading space.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100: {
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String prevText = descriptionEdit.getText().toString() + " ";
                    descriptionEdit.setText(prevText + result.get(0));

                    // Compared against the whole recognised phrase, so only an exact match shows
                    // the toast. Any other phrase is only added to the text.
                    switch (result.get(0)) {
                        case "thanks mimosa":
                        case "thank you mimosa": {
                            Toast.makeText(EditMemoActivity.this, "Velnetra said: You're welcome dear user <3", Toast.LENGTH_LONG).show();
                            break;
                        }
                    }
                }
                break;
            }
            default:

        }

    }

    /**
     * The views, imageItems and imageUris must exist before loadMemo runs, because loadMemo writes
     * into all of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_memo);

        getSupportActionBar().setTitle("Edit Memo");

        memoId = this.getIntent().getStringExtra("memo_id");
        clock = new TimeFormatter();

        database = new MemoDatabaseHelper(this);

        imagesList = findViewById(R.id.edit_memo_images_list);

        imageItems = new ArrayList<>();

        // The list does no vertical scrolling of its own, so it does not scroll separately inside
        // the screen's layout.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(EditMemoActivity.this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        imagesList.setLayoutManager(linearLayoutManager);

        titleEdit = findViewById(R.id.edit_memo_title_edittext);
        descriptionEdit = findViewById(R.id.edit_memo_description_edittext);
        imageUris = new ArrayList<Uri>();

        loadMemo();

        fabMenu = findViewById(R.id.floating_button);
        fabMenu.setMenuListener(new FabSpeedDial.MenuListener() {
            @Override
            public boolean onPrepareMenu(android.support.design.internal.NavigationMenu menu) {
                return true;
            }

            @Override
            public void onMenuClosed() {

            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.edit_memo_save:
                        saveMemo();
                        break;
                    case R.id.edit_memo_add_image:
                        // Passes the current image count so that the picker's upper limit takes
                        // already-attached images into account.
                        openImagePicker(EditMemoActivity.this, imageUris.size());
                        break;
                    case R.id.edit_memo_voice_text:
                        startVoiceInput();
                        break;
                    case R.id.edit_memo_listen_memo:
                        speakMemo();
                        break;
                }
                return true;
            }
        });

    }

    /**
     * Stops any speech and releases the engine when the screen loses focus. speakMemo creates a
     * new engine the next time it is used.
     */
    @Override
    public void onPause() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onPause();
    }

    /**
     * Shows the attached images. It holds a reference to imageItems, not a copy, so removing from
     * items also removes from the activity's list.
     */
    private class ImageAdapter extends RecyclerView.Adapter {

        private List<UriHolder> items;
        private Context context;

        public ImageAdapter(List<UriHolder> items, Context context) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int i) {
            return createImageHolder(group, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {

            bindImage((ImageViewHolder) vh, i);
        }

        /**
         * Tapping an image offers to view or delete it. Delete removes the same position from
         * imageUris and items so the lists stay matched, then notifyDataSetChanged rebinds every
         * row, so each click listener picks up its new position.
         */
        public void bindImage(ImageViewHolder vh, final int position) {
            final UriHolder uriHolder = items.get(position);
            vh.setImage(uriHolder.getUri());

            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    CharSequence[] menuItem = {"See image", "Delete image"};
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                    dialogBuilder.setItems(menuItem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0: {
                                    Intent imageIntent = new Intent(context, ClickImageActivity.class);
                                    // The URI is passed as a string under the "clicked_image_uri"
                                    // extra name.
                                    imageIntent.putExtra("clicked_image_uri", String.valueOf(uriHolder.getUri()));
                                    context.startActivity(imageIntent);
                                    break;
                                }
                                case 1: {

                                    imageUris.remove(position);
                                    items.remove(position);

                                    notifyDataSetChanged();
                                    Snackbar.make(view, "done", Snackbar.LENGTH_SHORT)
                                            .show();

                                    break;
                                }
                            }
                        }
                    });
                    dialogBuilder.show();
                }
            });
        }

        /**
         * Inflated without attaching to the parent, because RecyclerView adds the view to the list
         * itself.
         */
        public ImageViewHolder createImageHolder(ViewGroup group, int i) {

            View view = LayoutInflater.from(group.getContext())
                    .inflate(R.layout.all_images_layout, group, false);
            return new ImageViewHolder(view);
        }

        public class ImageViewHolder extends RecyclerView.ViewHolder {

            private ImageView imageView;

            public ImageViewHolder(View itemView) {
                super(itemView);

                imageView = itemView.findViewById(R.id.all_images);
            }


            /**
             * Glide loads the image in the background and puts it into this row's ImageView when
             * it is ready.
             */
            public void setImage(Uri uri) {
                Glide.with(context).load(uri).into(imageView);
            }
        }
    }

}
