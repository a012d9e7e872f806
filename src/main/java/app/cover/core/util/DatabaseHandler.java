/*
 * Keeps saved templates in one SQLite table of id, thumbnail path, type and JSON data. Each public
 * method opens the database through SQLiteOpenHelper, runs one statement and closes it in finally,
 * so no connection is held between calls. getTemplates maps each row into a TemplateInfo in column
 * order. insertTemplate leaves the id to AUTOINCREMENT, and deleteTemplate removes by id.
 */
package app.cover.core.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jallero.covermaker.model.TemplateInfo;

import java.util.ArrayList;

/**
 * Local store of the templates the user saved. Every value goes into SQL as a "?" parameter.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "covermaker.db";
    /**
     * Raising this number makes onUpgrade run on existing installs.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_TEMPLATES = "templates";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids growing without reuse, so ordering by id DESC in getTemplates
        // puts the latest insert first.
        db.execSQL("CREATE TABLE " + TABLE_TEMPLATES + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "thumb_path TEXT, "
                + "type TEXT, "
                + "data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // On any version change every stored row is dropped together with the table, and onCreate
        // makes it again empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TEMPLATES);
        onCreate(db);
    }

    /**
     * Templates of the given type, newest (highest id) first.
     */
    public ArrayList<TemplateInfo> getTemplates(String type) {
        ArrayList<TemplateInfo> templates = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT id, thumb_path, type, data FROM " + TABLE_TEMPLATES
                + " WHERE type = ? ORDER BY id DESC", new String[]{type})) {
            while (cursor.moveToNext()) {
                // Indices 0 to 3 follow the column order of the SELECT, so a change to the query's
                // column list needs a change here too.
                templates.add(new TemplateInfo(cursor.getInt(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3)));
            }
        } finally {
            // The cursor is closed first by try-with-resources, and then the database is closed
            // here, even when reading throws.
            db.close();
        }
        return templates;
    }

    /**
     * Stores the template under a new id (the id of the argument is ignored) and returns that id,
     * or -1 when the insert fails.
     */
    public long insertTemplate(TemplateInfo template) {
        ContentValues values = new ContentValues();
        values.put("thumb_path", template.getThumb_path());
        values.put("type", template.getType());
        values.put("data", template.getData());
        SQLiteDatabase db = getWritableDatabase();
        try {
            // insert gives the new row id, or -1 on failure rather than throwing.
            return db.insert(TABLE_TEMPLATES, null, values);
        } finally {
            db.close();
        }
    }

    public void deleteTemplate(int id) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // An id that matches no row affects nothing and is not an error.
            db.delete(TABLE_TEMPLATES, "id = ?", new String[]{String.valueOf(id)});
        } finally {
            db.close();
        }
    }
}
