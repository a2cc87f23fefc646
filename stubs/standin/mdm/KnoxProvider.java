/*
 * Stand-in of the management app's Knox content provider (authority
 * com.telravio.mdm.samsung.providers.knox_provider), which the real device gets from that app. Not
 * part of the agent: the host (the start class, the tests) registers it. Each path (policies/status
 * becomes policies_status) is an SQLite table that takes the columns of what is put in it, typed
 * as the first value put in each.
 */
package standin.mdm;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

public class KnoxProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    private static String table(Uri uri) {
        return "\"" + TextUtils.join("_", uri.getPathSegments()) + "\"";
    }

    private boolean exists(Uri uri) {
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[] {TextUtils.join("_", uri.getPathSegments())})) {
            return c.moveToFirst();
        }
    }

    /** Creates the table and adds the columns that the values bring and it lacks. */
    private void ensureColumns(Uri uri, ContentValues values) {
        String table = table(uri);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        for (String key : values.keySet()) {
            // table_info is read when run; a SELECT's column names are fixed when first compiled
            try (Cursor c = db.rawQuery("SELECT 1 FROM pragma_table_info(?) WHERE name = ?",
                    new String[] {TextUtils.join("_", uri.getPathSegments()), key})) {
                if (c.moveToFirst()) {
                    continue;
                }
            }
            // typed as the value is, so a selection argument (text) matches a stored number
            Object v = values.get(key);
            String type = v instanceof Number || v instanceof Boolean ? " INTEGER" : v instanceof byte[] ? "" : " TEXT";
            db.execSQL("ALTER TABLE " + table + " ADD COLUMN \"" + key + "\"" + type);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!exists(uri)) {
            return new MatrixCursor(projection == null ? new String[0] : projection);
        }
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ensureColumns(uri, values);
        long id = db.insert(table(uri), null, values);
        return id < 0 ? null : uri.buildUpon().appendPath(Long.toString(id)).build();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!exists(uri)) {
            return 0;
        }
        ensureColumns(uri, values);
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return exists(uri) ? db.delete(table(uri), selection, selectionArgs) : 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
