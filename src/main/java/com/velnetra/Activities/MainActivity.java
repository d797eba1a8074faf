/*
 * Shows every memo on the main screen. loadMemos reads all rows, decrypts the title and
 * description of rows flagged as encrypted, wraps each row in a PageRecord and hands the shared
 * memos list to MemoAdapter. When the table is empty, a placeholder text is shown instead. Each
 * keystroke in the search bar replaces the adapter with database search results, and clearing the
 * search rebuilds the full list. Tapping a row opens the memo, a long press offers delete or edit,
 * and the floating menu opens the new-memo, settings and about screens.
 */
package com.velnetra.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mancj.materialsearchbar.MaterialSearchBar;
import com.velnetra.R;
import com.velnetra.database.MemoDatabaseHelper;
import com.velnetra.util.AesCipher;
import com.velnetra.util.PageRecord;
import com.velnetra.util.TimeAgo;

import io.github.yavski.fabspeeddial.FabSpeedDial;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private MaterialSearchBar searchBar;
    private RecyclerView memoList;
    private FabSpeedDial fabMenu;
    private TextView emptyView;

    /**
     * loadMemos only appends to this list, so it must be cleared before loading again or every
     * memo would appear twice.
     */
    private List<PageRecord> memos;
    private MemoAdapter adapter;
    private MemoDatabaseHelper database;


    /**
     * Columns: 0 id, 1 title, 2 description, 3 date string, 4 Unix timestamp, 5 image JSON, 6
     * encryption flag. Only the title and description are decrypted. The image column is passed on
     * exactly as stored.
     */
    private void loadMemos() {

        Cursor cursor = database.getAllMemos();

        if (cursor.getCount() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);

            while (cursor.moveToNext()) {

                int encrypted = cursor.getInt(6);

                if (encrypted == 1) {

                    String encryptedTitle = cursor.getString(1);
                    String encryptedDescription = cursor.getString(2);

                    // Splits the token prefix from the ciphertext, the same token-then-ciphertext
                    // layout EditMemoActivity writes.
                    String titleToken = AesCipher.head(encryptedTitle);
                    String descriptionToken = AesCipher.head(encryptedDescription);

                    String cipherTitle = AesCipher.tail(encryptedTitle);
                    String cipherDescription = AesCipher.tail(encryptedDescription);

                    String title = AesCipher.decrypt(cipherTitle, titleToken);
                    String description = AesCipher.decrypt(cipherDescription, descriptionToken);

                    memos.add(new PageRecord(cursor.getInt(0), title, description, cursor.getString(3), cursor.getLong(4), cursor.getString(5), cursor.getInt(6)));
                } else {
                    memos.add(new PageRecord(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getLong(4), cursor.getString(5), cursor.getInt(6)));
                }

            }

            // The adapter gets the activity's own memos list, so its deletes change that list too.
            adapter = new MemoAdapter(MainActivity.this, memos);
            memoList.setAdapter(adapter);
        }
        cursor.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        database = new MemoDatabaseHelper(this);
        emptyView = findViewById(R.id.no_memo_yet_textView);

        memoList = findViewById(R.id.memos_recyclerView);
        memoList.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.VERTICAL, false));

        memos = new ArrayList<>();

        searchBar = findViewById(R.id.search_bar);
        // Runs after the database, the empty view, the list and memos are set up, because
        // loadMemos uses all four.
        loadMemos();

        searchBar.setHint("Search unencrypted memos");
        searchBar.setCardViewElevation(10);
        searchBar.addTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Runs on every text change. The search results go straight to a new adapter
                // without any decryption step.
                adapter = new MemoAdapter(MainActivity.this, database.searchMemos(s.toString()));
                memoList.setAdapter(adapter);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged runs after onTextChanged. For an empty query, the adapter just
                // built from search results is replaced by a full reload, which first clears
                // memos.
                if (s.toString().isEmpty()) {
                    memos.clear();
                    loadMemos();
                }
            }
        });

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
                    case R.id.add_new_memo:
                        startActivity(new Intent(MainActivity.this, NewMemoActivity.class));
                        break;
                    case R.id.settings:
                        startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                        break;
                    case R.id.about:
                        startActivity(new Intent(MainActivity.this, AboutActivity.class));
                }

                return true;
            }
        });

        memoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down (positive dy) hides the floating menu. Scrolling up, or a zero
                // change, shows it again.
                if (dy > 0) {
                    fabMenu.setVisibility(View.GONE);
                } else {
                    fabMenu.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * Holds whichever list it was built with: the activity's memos after loadMemos, or the search
     * results list while searching.
     */
    private class MemoAdapter extends RecyclerView.Adapter {

        private Context context;
        private List<PageRecord> memos;

        private MemoAdapter(Context context, List<PageRecord> memos) {
            this.context = context;
            this.memos = memos;
        }

        @Override
        public int getItemCount() {
            return memos.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int i) {
            return createMemoHolder(group, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {

            bindMemo((MemoViewHolder) vh, i);
        }

        /**
         * Fills one row and attaches its tap and long-press actions. The encrypted icon is made
         * INVISIBLE rather than GONE, so the row keeps the same layout whether or not the memo is
         * encrypted.
         */
        public void bindMemo(MemoViewHolder vh, final int position) {

            final PageRecord record = memos.get(position);

            vh.titleView.setText(record.getTitle());
            vh.descriptionView.setText(record.getDescription());
            // TimeAgo turns the stored Unix timestamp into a relative time label.
            vh.timeView.setText(TimeAgo.getTimeAgo(record.getTimestamp()));

            if (record.getEncrypted() == 1) {
                vh.encryptedIcon.setVisibility(View.VISIBLE);
            } else {
                vh.encryptedIcon.setVisibility(View.INVISIBLE);
            }

            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ClickMemoActivity.class);
                    // The id is sent as a string under "memo_id", the extra name that
                    // EditMemoActivity also reads.
                    intent.putExtra("memo_id", String.valueOf(record.getMemoId()));
                    startActivity(intent);
                }
            });

            vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    CharSequence[] menuItem = {"Delete", "Edit"};
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                    dialogBuilder.setItems(menuItem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0: {
                                    new AlertDialog.Builder(context)
                                            .setTitle("Are you sure?")
                                            .setPositiveButton("Yes Delete", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // deleteMemo returns a count, and only a count above
                                                    // zero removes the entry at this position from the
                                                    // adapter's list. notifyDataSetChanged then rebinds
                                                    // every row, so each one picks up its new position.
                                                    if (database.deleteMemo(String.valueOf(record.getMemoId())) > 0) {
                                                        memos.remove(position);
                                                        notifyDataSetChanged();
                                                        Snackbar.make(view, "Memo Deleted", Snackbar.LENGTH_LONG)
                                                                .show();
                                                    } else {
                                                        Snackbar.make(view, "Error while deleting memo, try again", Snackbar.LENGTH_LONG)
                                                                .show();
                                                    }
                                                }
                                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                                    break;
                                }
                                case 1: {
                                    Intent editIntent = new Intent(context, EditMemoActivity.class);
                                    editIntent.putExtra("memo_id", String.valueOf(record.getMemoId()));
                                    startActivity(editIntent);
                                    break;
                                }
                            }
                        }
                    });
                    dialogBuilder.show();
                    // Returning true consumes the long press, so the tap listener does not also
                    // open the memo.
                    return true;
                }
            });
        }

        public MemoViewHolder createMemoHolder(ViewGroup group, int i) {

            View view = LayoutInflater.from(group.getContext())
                    .inflate(R.layout.all_memos_layout, group, false);
            return new MemoViewHolder(view);
        }

        /**
         * Looks up the row's views once when the row is inflated, so binding only has to set
         * values.
         */
        public class MemoViewHolder extends RecyclerView.ViewHolder {

            private TextView titleView, descriptionView, timeView;
            private ImageView encryptedIcon;

            public MemoViewHolder(View itemView) {
                super(itemView);
                encryptedIcon = itemView.findViewById(R.id.encrypted_imageView);
                titleView = itemView.findViewById(R.id.all_memos_title);
                descriptionView = itemView.findViewById(R.id.all_memos_description);
                timeView = itemView.findViewById(R.id.all_memos_time_ago);
            }
        }
    }
}
