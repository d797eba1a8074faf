/*
 * Owns the SQLite file memos.db at schema version 1, and every read and write of memos goes
 * through it. Whole lists and single memos come back as raw cursors that the caller must close.
 * Search instead builds PageRecords itself and closes its own cursor. insertMemo and updateMemo
 * share values(), so both write the same six columns and leave id to AUTOINCREMENT.
 */
package com.velnetra.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velnetra.util.PageRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The memos table. Every screen reads a row by index, so the columns stay in this order:
 * 0 id, 1 title, 2 description, 3 date text, 4 timestamp (Unix seconds), 5 images (JSON, null
 * when there are none), 6 encryption flag (1 = encrypted).
 */
public class MemoDatabaseHelper extends SQLiteOpenHelper {

    private static final String TABLE = "memos";

    public MemoDatabaseHelper(Context context) {
        // Passing null uses the default cursor factory. onCreate runs only when the database file
        // does not exist yet.
        super(context, "memos.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SELECT * returns columns in this declared order, which every index-based reader relies
        // on.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, description TEXT, "
                + "date TEXT, timestamp INTEGER, images TEXT, encrypted INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Every memo, newest first.
     */
    public Cursor getAllMemos() {
        // Ties on timestamp fall back to id, so of two memos saved in the same second the later
        // insert comes first.
        return getReadableDatabase().rawQuery("SELECT * FROM " + TABLE + " ORDER BY timestamp DESC, id DESC", null);
    }

    public Cursor getMemoById(String id) {
        // The id is bound as a parameter; an unknown id gives an empty cursor.
        return getReadableDatabase().rawQuery("SELECT * FROM " + TABLE + " WHERE id = ?", new String[]{id});
    }

    /**
     * The unencrypted memos whose title or description contains the text, newest first, each
     * built in column order as MainActivity builds them. Encrypted rows hold ciphertext, so they
     * are left out.
     */
    public List<PageRecord> searchMemos(String text) {
        List<PageRecord> found = new ArrayList<>();
        // The same text is bound twice, once per column. instr on the lowercased values is a
        // case-insensitive substring test, so "milk" matches "Milk and eggs". SQLite's lower()
        // folds only ASCII letters.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT * FROM " + TABLE + " WHERE encrypted = 0"
                + " AND (instr(lower(title), lower(?)) > 0 OR instr(lower(description), lower(?)) > 0)"
                + " ORDER BY timestamp DESC, id DESC", new String[]{text, text});
        while (cursor.moveToNext()) {
            // Columns are read by index in table order, with getLong for the timestamp.
            found.add(new PageRecord(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getLong(4), cursor.getString(5), cursor.getInt(6)));
        }
        cursor.close();
        return found;
    }

    public boolean insertMemo(String title, String description, String date, long timestamp, String images, int encrypted) {
        // insert returns the new row id, or -1 on failure, which becomes false here.
        return getWritableDatabase().insert(TABLE, null, values(title, description, date, timestamp, images, encrypted)) != -1;
    }

    public boolean updateMemo(String id, String title, String description, String date, long timestamp, String images, int encrypted) {
        // True only when at least one row with this id changed; an unknown id gives false.
        return getWritableDatabase().update(TABLE, values(title, description, date, timestamp, images, encrypted), "id = ?", new String[]{id}) > 0;
    }

    /**
     * @return how many rows were removed
     */
    public int deleteMemo(String id) {
        // Returns 0 when no row has this id.
        return getWritableDatabase().delete(TABLE, "id = ?", new String[]{id});
    }

    private static ContentValues values(String title, String description, String date, long timestamp, String images, int encrypted) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("description", description);
        values.put("date", date);
        values.put("timestamp", timestamp);
        // A null images value is stored as SQL NULL.
        values.put("images", images);
        values.put("encrypted", encrypted);
        return values;
    }
}
