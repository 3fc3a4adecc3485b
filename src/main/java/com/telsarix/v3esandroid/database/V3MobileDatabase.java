/*
 * Declares the Room database over five entity tables at schema version 2 and builds the instance
 * the app uses. A version-1 file is upgraded by one migration that adds the web-filter browser
 * table. isDatabaseFileExists lets callers check for the database file without opening or creating
 * it.
 */
package com.telsarix.v3esandroid.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.antivirus.db.AvEventLog;
import app.antivirus.db.BrowserItem;
import app.antivirus.db.CardRecord;
import app.antivirus.db.ScanLog;
import app.antivirus.db.UrlScan;

import androidx.annotation.NonNull;

import java.io.File;

@Database(
    entities = {
        CardRecord.class,
        AvEventLog.class,
        ScanLog.class,
        UrlScan.class,
        BrowserItem.class
    },
    version = 2,
    exportSchema = true
)
public abstract class V3MobileDatabase extends RoomDatabase {

    // Adds the webfilter_browser table; its columns must match what the schema check in
    // V3MobileDatabase_Impl expects, or an upgraded database fails validation when it is opened.
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS 'webfilter_browser' "
                    + "('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "'app_name' TEXT, 'package_name' TEXT,'apply_yn' TEXT)"
            );
        }
    };

    public static V3MobileDatabase buildDatabase(Context context) {
        // Uses the application context so the database does not keep an activity alive;
        // allowMainThreadQueries lifts Room's main-thread check, so the repository's synchronous
        // DAO calls can run on any thread.
        return Room.databaseBuilder(
                context.getApplicationContext(),
                V3MobileDatabase.class,
                context.getString(com.telsarix.v3osandroid.R.string.DB_NAME)
            )
            .setJournalMode(RoomDatabase.JournalMode.TRUNCATE)
            .addMigrations(MIGRATION_1_2)
            .allowMainThreadQueries()
            .build();
    }

    public static boolean isDatabaseFileExists(@NonNull Context context) {
        // Resolves the same DB_NAME string that buildDatabase uses, so both refer to the same
        // file.
        File dbFile = context.getDatabasePath(context.getString(com.telsarix.v3osandroid.R.string.DB_NAME));
        return dbFile != null && dbFile.exists();
    }

    public abstract SecurityDao getDao();
}
