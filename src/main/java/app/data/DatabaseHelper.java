/*
 * A lazily created singleton ORMLite SQLite helper for the file ezaudiocut.db in the app's
 * database directory, at schema version 1. getInstance stores the file path in the static
 * databasePath before the first construction, because the constructor reads it. Later calls
 * recompute the path but return the existing instance. onCreate creates the audio and clip tables
 * and prints a SQLException instead of rethrowing it.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    public static DatabaseHelper instance;
    public static String databasePath;

    /**
     * Expects databasePath to be set already, as getInstance does before constructing.
     */
    public DatabaseHelper(Context context) {

        super(context, databasePath, null, 1);
    }

    // version 1

    public static DatabaseHelper getInstance(Context context) {

        databasePath = context.getDatabasePath("ezaudiocut.db").getAbsolutePath();

        if (instance == null) {
            // Double-checked locking: the second null check stops two threads that both saw null
            // from each creating a helper.
            synchronized (DatabaseHelper.class) {
                if (instance == null)
                    instance = new DatabaseHelper(context);
            }
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {

        try {


            // Both tables are created in onCreate, which runs only when the database file does not
            // yet exist.
            TableUtils.createTable(connectionSource, AudioListModel.class);

            TableUtils.createTable(connectionSource, ClipListModel.class);

        } catch (SQLException e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }
}
