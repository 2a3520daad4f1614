package info.evlalor.testler_ve_sinaqlar.data.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import info.evlalor.testler_ve_sinaqlar.util.PrefsStore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helper for "evlalor_quiz.db" at schema version 30. Subclasses run every query through the public
 * db handle.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private Context context;
    public SQLiteDatabase db;


    public DatabaseHelper(Context context) {
        super(context, "evlalor_quiz.db", null, 30);

        this.context = context;
        // If opening fails, the exception is swallowed and db stays null until openDatabase()
        // assigns it.
        try {
            db = this.getWritableDatabase();
        } catch (Exception e) {
        }
    }


    /**
     * Creates no tables here. The schema comes with the file copied from assets.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    private void copyDatabaseFromAssets() throws IOException {
        InputStream myInput = context.getAssets().open("evlalor_quiz.db");
        // Must name the same file as the constructor's "evlalor_quiz.db", so the helper and
        // openDatabase() work on one database.
        String outFileName = context.getDatabasePath("evlalor_quiz.db").getPath();
        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * Opening it first makes the databases directory and file exist before the copy. The copy then
     * truncates and overwrites the file, dropping rows written since. A failed copy throws the
     * IOException.
     */
    public void initDatabase() throws IOException {
        getReadableDatabase();
        copyDatabaseFromAssets();
    }

    public void setLastUpdateViewedTime(long lastUpdateViewed) {
        String query = "update user_settings set parameter_value=" + lastUpdateViewed
                + " where parameter_name='last_update_viewed_time'";
        db.execSQL(query);
    }

    public void openDatabase() throws java.sql.SQLException {
        try {
            db = SQLiteDatabase.openDatabase(context.getDatabasePath("evlalor_quiz.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        } catch (android.database.SQLException e) {
            throw new java.sql.SQLException(e);
        }
    }

    public long getLastUpdateViewedTime() {
        long lastUpdate = 0;
        // Gives 0 when the row is missing.
        Cursor cursor = db.rawQuery("select parameter_value from user_settings where parameter_name=?",
                new String[]{"last_update_viewed_time"});
        if (cursor != null) {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                lastUpdate = cursor.getLong(0);
            }
            cursor.close();
        }
        return lastUpdate;
    }

    /** Drops the "\r" and "\n" escape sequences stored as text; a NULL column stays null. */
    protected static String stripLineEscapes(String text) {
        return text == null ? null : text.replaceAll("\\\\r", "").replaceAll("\\\\n", "");
    }

    @Override
    public synchronized void close() {
        // Also closes the handle assigned by openDatabase(), which the helper does not track
        // itself.
        if (db != null) {
            db.close();
        }
        super.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // forces the data to be loaded again after a schema upgrade
        new PrefsStore(context).putBoolean("is_loaded", false);
        Log.e("onUpgrade", "Upgrade");
    }

}
