/*
 * SQLite store of persons in person.db, schema version 1. open() must be called before any query
 * or change, since each one uses the database it sets.
 */
package tornevex.smartac.Activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The persons table: code (key) and name.
 */
public class DBPerson extends SQLiteOpenHelper {
    private static final String DB_NAME = "person.db";
    private static final String TABLE = "person";
    private SQLiteDatabase mDb;

    public DBPerson(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // code is the primary key, so inserting a code that is already present fails.
        // SQLiteDatabase.insert reports this by returning -1 rather than throwing, and isExists
        // lets callers check first.
        db.execSQL("CREATE TABLE " + TABLE + " (code TEXT PRIMARY KEY, name TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        mDb = getWritableDatabase();
    }

    /**
     * Ordered by the code's numeric value.
     */
    public Cursor selectAll() {
        // Numeric order puts 3 before 20 before 100, where text order would give 100, 20, 3. Codes
        // with the same integer value, such as 7 and 07, are then ordered as text.
        return mDb.query(TABLE, new String[]{"code", "name"}, null, null, null, null,
                "CAST(code AS INTEGER), code");
    }

    /**
     * Column indexes follow selectAll's projection: 0 is code and 1 is name.
     */
    public String getCode(Cursor cursor) {
        return cursor.getString(0);
    }

    public String getName(Cursor cursor) {
        return cursor.getString(1);
    }

    public boolean isExists(String code) {
        try (Cursor cursor = mDb.query(TABLE, new String[]{"code"}, "code = ?", new String[]{code},
                null, null, null)) {
            return cursor.getCount() > 0;
        }
    }

    public void insert(String code, String name) {
        ContentValues values = new ContentValues();
        values.put("code", code);
        values.put("name", name);
        mDb.insert(TABLE, null, values);
    }

    public void update(String code, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // Only the name changes; a code with no row changes nothing.
        mDb.update(TABLE, values, "code = ?", new String[]{code});
    }

    public void delete(String code) {
        mDb.delete(TABLE, "code = ?", new String[]{code});
    }

    /**
     * When exactly one person is stored, sets its code and name on the result.
     */
    public void getPersonWhenOnly(AcResult result) {
        try (Cursor cursor = selectAll()) {
            // With no persons, or with two or more, the result is left as it was.
            if (cursor.getCount() == 1 && cursor.moveToFirst()) {
                result.setUserCode(getCode(cursor));
                result.setUserName(getName(cursor));
            }
        }
    }
}
