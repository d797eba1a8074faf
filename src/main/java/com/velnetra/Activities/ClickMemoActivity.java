package com.velnetra.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.velnetra.R;
import com.velnetra.database.MemoDatabaseHelper;
import com.velnetra.util.AesCipher;
import com.velnetra.util.TimeAgo;
import com.velnetra.util.UriHolder;

import io.github.yavski.fabspeeddial.FabSpeedDial;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one memo by its id, decrypting it when its flag is set, and offers delete, edit,
 * read-aloud and an encrypted view from the speed-dial menu.
 */
public class ClickMemoActivity extends AppCompatActivity {

    private MemoDatabaseHelper db;
    private Cursor cursor;
    private String memoId;
    private TextView titleView, descriptionView, timeAgoView;
    private FabSpeedDial fabMenu;
    private RecyclerView imagesList;
    private List<UriHolder> images;
    private ImagesAdapter imagesAdapter;
    private TextToSpeech textToSpeech;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * @implNote Initialise View Objects and FAB Menu click listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_click_memo);
        // The same memo id drives every query on this screen and is handed on unchanged to
        // EditMemoActivity.
        db = new MemoDatabaseHelper(this);
        // gets the memo id of clicked memo
        memoId = getIntent().getStringExtra("memo_id");
        // initialising recycler view object
        imagesList = findViewById(R.id.click_memo_images_list);
        // initialising list
        images = new ArrayList<>();
        // Linear layout manager object
        LinearLayoutManager imageListLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        // setting this layout manager to image RecyclerView
        imagesList.setLayoutManager(imageListLayoutManager);
        // initialising all View objects
        titleView = findViewById(R.id.click_memo_title);
        descriptionView = findViewById(R.id.click_memo_description);
        timeAgoView = findViewById(R.id.click_memo_time_ago);
        // initialising the FAB menu
        fabMenu = findViewById(R.id.floating_button);
        // setting the menu listener for FAB menu
        fabMenu.setMenuListener(new FabSpeedDial.MenuListener() {
            @Override
            public void onMenuClosed() {

            }

            @Override
            public boolean onPrepareMenu(android.support.design.internal.NavigationMenu menu) {
                return true;
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.click_memo_delete:
                        new android.support.v7.app.AlertDialog.Builder(ClickMemoActivity.this)
                                .setTitle("Are you sure?")
                                .setPositiveButton("Yes Delete", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // deleteMemo returns how many rows were removed; 0 means
                                        // nothing matched, so the user stays here and sees the
                                        // error instead.
                                        if (db.deleteMemo(memoId) > 0) {
                                            Toast.makeText(ClickMemoActivity.this, "Memo deleted", Toast.LENGTH_SHORT).show();
                                            // if deleted successfully then redirect user to main activity
                                            goToMain();
                                        } else {
                                            Snackbar.make(findViewById(android.R.id.content), "Error while deleting memo, try again", Snackbar.LENGTH_LONG).show();
                                        }
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .show();
                        break;
                    case R.id.click_memo_edit:
                        Intent editMemoIntent = new Intent(ClickMemoActivity.this, EditMemoActivity.class);
                        // passing the memo id to the edit activity
                        editMemoIntent.putExtra("memo_id", memoId);
                        startActivity(editMemoIntent);
                        break;
                    case R.id.click_memo_listen_memo:
                        speakMemo();
                        break;
                    case R.id.click_memo_see_as_encrypted:
                        // The memo is queried again here, so the encrypted view uses the stored
                        // row rather than what the views show now.
                        cursor = db.getMemoById(memoId);
                        while (cursor.moveToNext()) {
                            // Column 6 is the encryption flag; only the value 1 counts as
                            // encrypted, and any other value gets the "not encrypted" message.
                            if (cursor.getInt(6) == 1) {
                                // if the requested memo is encrypted
                                loadEncryptedMemo();
                            } else {
                                Snackbar.make(findViewById(android.R.id.content), "This memo is not encrypted", Snackbar.LENGTH_LONG).show();
                            }
                        }
                        cursor.close();
                }
                return true;
            }
        });

        // loading memo details
        cursor = db.getMemoById(memoId);
        // Every returned row is applied to the views. If no row matches the id, the views stay as
        // laid out and no image adapter is set.
        while (cursor.moveToNext()) {
            if (cursor.getInt(6) == 1) {
                // memo is encrypted
                String titleEncrypted, descriptionEncrypted;
                titleEncrypted = cursor.getString(1);
                descriptionEncrypted = cursor.getString(2);
                // this is to decrypt the string
                String titleHead, descriptionHead, titleTail, descriptionTail, titleDecrypted, descriptionDecrypted;
                // Each stored value carries its own head and tail, so the title and description
                // are split separately. Each tail is decrypted only with the head taken from the
                // same string.
                titleHead = AesCipher.head(titleEncrypted);
                descriptionHead = AesCipher.head(descriptionEncrypted);
                titleTail = AesCipher.tail(titleEncrypted);
                descriptionTail = AesCipher.tail(descriptionEncrypted);
                // decrypting the tail parts with their head parts
                titleDecrypted = AesCipher.decrypt(titleTail, titleHead);
                descriptionDecrypted = AesCipher.decrypt(descriptionTail, descriptionHead);
                // set the values accordingly
                titleView.setText(titleDecrypted);
                descriptionView.setText(descriptionDecrypted);
                getSupportActionBar().setTitle(cursor.getString(3));
                timeAgoView.setText(TimeAgo.getTimeAgo(cursor.getLong(4)));
                // Now comes part to decrypt list of uris
                if (cursor.getString(5) != null) {
                    try {
                        // getting encrypted uris list
                        String imageListEncrypted = cursor.getString(5);
                        // getting head-part for decryption
                        String head = AesCipher.head(imageListEncrypted);
                        // getting tail-part of encrypted data for decryption
                        String tail = AesCipher.tail(imageListEncrypted);
                        // now getting list decrypted
                        String imageListDecrypted = AesCipher.decrypt(tail, head);
                        JSONObject jsonObject = new JSONObject(imageListDecrypted);
                        // Uris go into a local list first, so a JSONException part way leaves
                        // images empty and no adapter set.
                        List<Uri> uris = new ArrayList<>();
                        // filling uris list
                        for (int i = 0; i < jsonObject.length(); i++) {
                            uris.add(Uri.parse(jsonObject.getString(String.valueOf(i))));
                        }
                        // now converting the Uri list into uriholder list objects
                        for (int i = 0; i < uris.size(); i++) {
                            UriHolder uriHolder = new UriHolder(uris.get(i));
                            images.add(uriHolder);
                        }
                        // assigning the image adapter to RecycleView
                        imagesAdapter = new ImagesAdapter(images, this);
                        imagesList.setAdapter(imagesAdapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Plain memos keep title, description and the JSON image list as stored, so no
                // head/tail split is needed.
                titleView.setText(cursor.getString(1));
                descriptionView.setText(cursor.getString(2));
                getSupportActionBar().setTitle(cursor.getString(3));
                timeAgoView.setText(TimeAgo.getTimeAgo(cursor.getLong(4)));
                // Now comes part to load list of uris
                if (cursor.getString(5) != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(cursor.getString(5));
                        List<Uri> uris = new ArrayList<>();
                        // filling uris list
                        for (int i = 0; i < jsonObject.length(); i++) {
                            uris.add(Uri.parse(jsonObject.getString(String.valueOf(i))));
                        }
                        // now converting the Uri list into uriholder list objects
                        for (int i = 0; i < uris.size(); i++) {
                            UriHolder uriHolder = new UriHolder(uris.get(i));
                            images.add(uriHolder);
                        }
                        // assigning the image adapter to RecycleView
                        imagesAdapter = new ImagesAdapter(images, this);
                        imagesList.setAdapter(imagesAdapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        cursor.close();
    }

    /**
     * @apiNote Method which loads instance of MainActivity
     */
    private void goToMain() {
        Intent goToMainIntent = new Intent(this, MainActivity.class);
        // Clearing the task keeps Back from returning to this screen after its memo has been
        // deleted.
        goToMainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(goToMainIntent);
    }

    /**
     * This method loads the encrypted memo
     */
    private void loadEncryptedMemo() {
        // Title and description are set to the raw stored strings, so the user sees the
        // ciphertext. The time views are left unchanged.
        cursor.close();
        cursor = db.getMemoById(memoId);
        // shows the stored text as it is and hides images behind a secured icon
        while (cursor.moveToNext()) {
            titleView.setText(cursor.getString(1));
            descriptionView.setText(cursor.getString(2));
            // Images are swapped for the placeholder only when the memo has an image list. A memo
            // with no images keeps an empty list.
            if (cursor.getString(5) != null) {
                // now replacing images list with an encrypted image
                images.clear();
                // This placeholder points to the app's secured_icon drawable. Tapping it opens
                // that icon in ClickImageActivity like any other image.
                UriHolder uriHolder = new UriHolder(Uri.parse("android.resource://com.velnetra/drawable/secured_icon"));
                images.add(uriHolder);
                imagesAdapter = new ImagesAdapter(images, this);
                imagesList.setAdapter(imagesAdapter);
                imagesAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * @apiNote this method converts the text inside of memo as SPEECH.
     * If empty then displays 'nothing to say'.
     */
    private void speakMemo() {
        // Speech is skipped only when both fields are blank after trimming; one non-blank field is
        // enough to read.
        if (titleView.getText().toString().trim().isEmpty() && descriptionView.getText().toString().trim().isEmpty()) {
            Snackbar.make(findViewById(android.R.id.content), "Nothing to say!", Snackbar.LENGTH_LONG).show();
        } else {
            // A new engine is created on every request. The text is read inside onInit, so it is
            // whatever the views hold once the engine is ready.
            if (textToSpeech != null) {
                textToSpeech.shutdown();
            }
            textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status != TextToSpeech.ERROR) {
                        textToSpeech.setLanguage(Locale.getDefault());
                        // The title is read first, then the description, joined by " \n ".
                        String textToRead = titleView.getText().toString() + " \n " + descriptionView.getText().toString();
                        // QUEUE_FLUSH drops anything still queued on this engine before speaking.
                        textToSpeech.speak(textToRead, TextToSpeech.QUEUE_FLUSH, null);
                    }
                }
            });
        }
    }

    /**
     * @apiNote this method stops the speech when the user leaves the activity.
     */
    @Override
    public void onPause() {
        // The field stays null until the first listen request, so this check is needed. Any
        // running speech is stopped and the engine released whenever the activity pauses.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        super.onPause();
    }

    /**
     * This is customized Image adapter class(nested).
     * This adapter shows the memo's images.
     */
    private class ImagesAdapter extends RecyclerView.Adapter {

        private List<UriHolder> images;
        /**
         * The context is used both to load thumbnails and to start ClickImageActivity.
         */
        private Context context;

        /**
         * Constructor for ImagesAdapter(Obviously).
         *
         * @param images  it's list of the images
         * @param context context to launch image
         */
        public ImagesAdapter(List<UriHolder> images, Context context) {
            this.images = images;
            this.context = context;
        }

        /**
         * @return size of the list
         */
        @Override
        public int getItemCount() {
            return images.size();
        }

        /**
         * This method has customized view holder.
         *
         * @param parent   parent of the view holder
         * @param viewType
         * @return image holder object
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            return createImageHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder comes from createImageHolder, so this cast always holds.
            bindImageHolder((ImageHolder) holder, position);
        }

        /**
         * This method binds the image holder to its view.
         *
         * @param holder   image holder object
         * @param position position of the holder
         */
        public void bindImageHolder(ImageHolder holder, int position) {
            final UriHolder uriHolder = images.get(position);
            holder.setImageUri(uriHolder.getUri());
            // The listener is set again on every bind with that position's uriHolder, so a
            // recycled row opens its current image.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // launch image in seperate activity with ZoomageView
                    Intent clickImageIntent = new Intent(context, ClickImageActivity.class);
                    // ClickImageActivity parses this string back with Uri.parse.
                    clickImageIntent.putExtra("clicked_image_uri", String.valueOf(uriHolder.getUri()));
                    context.startActivity(clickImageIntent);
                }
            });
        }

        /**
         * This is customized RecyclerView.ViewHolder class.
         */
        public class ImageHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;

            public ImageHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.all_images);
            }

            /**
             * Load the image into ImageView.
             *
             * @param uri image's uri
             */
            public void setImageUri(Uri uri) {
                Glide.with(context)
                        .load(uri)
                        .into(imageView);
            }
        }

        /**
         * This method creates the image holder object.
         *
         * @param parent   parent of the holder
         * @param viewType
         * @return image holder object.
         */
        public ImageHolder createImageHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the item view itself. The parent is
            // still passed so the layout's params apply.
            return new ImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.all_images_layout, parent, false));
        }
    }
}
