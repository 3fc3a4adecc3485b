/*
 * Serves as the concrete Room database behind V3MobileDatabase. It creates the five tables on a
 * fresh file, checks on every open that each existing table has the expected columns, and hands
 * out one lazily created SecurityRecordDaoImpl. RoomOpenHelper drives the lifecycle:
 * createAllTables for a new file, the builder's migrations for an older version, then
 * onValidateSchema, then onOpen. onOpen records the open database and starts the invalidation
 * tracker. The same five table names appear in the tracker, the create and drop statements, the
 * validation and clearAllTables, so any table change has to be made in all of them.
 */
package com.telsarix.v3esandroid.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class V3MobileDatabase_Impl extends V3MobileDatabase {
    /**
     * Declared volatile so that a DAO published under the lock by one thread is seen fully built
     * by threads that read it without the lock.
     */
    private volatile SecurityDao dao;

    @Override
    public SecurityDao getDao() {
        SecurityDao securityDao;
        // The fast path avoids locking once the DAO exists, and the second null check inside the
        // lock stops two racing threads from each building one.
        if (this.dao != null) {
            return this.dao;
        }
        synchronized (this) {
            if (this.dao == null) {
                this.dao = new SecurityRecordDaoImpl(this);
            }
            securityDao = this.dao;
        }
        return securityDao;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // With both maps empty, the tracker maps no shadow tables and no views; it watches only
        // the five named tables for changes.
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "tbl_card", "tbl_av_eventlog", "tbl_av_scanlog", "tbl_urlscan",
                "webfilter_browser");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // RoomOpenHelper is given schema version 2 and two identity hashes; on open it compares
        // the hash stored in room_master_table with these to detect a schema that differs from
        // this code.
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            protected void createAllTables(SupportSQLiteDatabase db) {
                // Column types and NOT NULL flags here must match the TableInfo entries in
                // onValidateSchema exactly, because validation reads the live table and compares
                // the two.
                db.execSQL("CREATE TABLE IF NOT EXISTS `tbl_card` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `category` INTEGER NOT NULL, `utc` INTEGER NOT NULL, `type` INTEGER NOT NULL, `kind` INTEGER NOT NULL, `state` INTEGER NOT NULL, `weak_point` INTEGER NOT NULL, `last_time` INTEGER NOT NULL, `package_name` TEXT, `path` TEXT, `result` TEXT)");
                // The id column has no NOT NULL here or in tbl_av_scanlog, which is why validation
                // marks those ids as nullable while the ids of tbl_card and tbl_urlscan are not.
                db.execSQL("CREATE TABLE IF NOT EXISTS `tbl_av_eventlog` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `time` TEXT NOT NULL, `utc` INTEGER, `event_type` INTEGER NOT NULL, `scanned_count` INTEGER, `infected_count` INTEGER, `weak_count` INTEGER, `removed_count` INTEGER, `cured_count` INTEGER, `result_code` INTEGER, `sub_text` TEXT, `sub_integer` INTEGER)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `tbl_av_scanlog` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `time` TEXT NOT NULL, `utc` INTEGER, `scan_type` INTEGER NOT NULL, `mal_name` TEXT NOT NULL, `mal_file` TEXT NOT NULL, `mal_level` INTEGER, `mal_status` INTEGER, `package_name` TEXT, `engine_version` TEXT)");
                // Only this table uses upper-case column names, and the validation keys use the
                // same case.
                db.execSQL("CREATE TABLE IF NOT EXISTS `tbl_urlscan` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `URL` TEXT, `TIME` INTEGER NOT NULL, `TYPE` INTEGER NOT NULL, `RESULT` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `webfilter_browser` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `app_name` TEXT, `package_name` TEXT, `apply_yn` TEXT)");
                // room_master_table keeps the identity hash in a single fixed row, and INSERT OR
                // REPLACE keeps it to one row when it is written again.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4f3eb21ea68ac46cbf17bcb52595a590')");
            }

            @Override
            protected void dropAllTables(SupportSQLiteDatabase db) {
                // Drops all five tables and then tells each registered callback about the
                // destructive migration, so listeners can react to the lost data.
                db.execSQL("DROP TABLE IF EXISTS `tbl_card`");
                db.execSQL("DROP TABLE IF EXISTS `tbl_av_eventlog`");
                db.execSQL("DROP TABLE IF EXISTS `tbl_av_scanlog`");
                db.execSQL("DROP TABLE IF EXISTS `tbl_urlscan`");
                db.execSQL("DROP TABLE IF EXISTS `webfilter_browser`");
                // The callback list may be null, so this loop checks first, as do the loops in
                // onCreate and onOpen.
                if (V3MobileDatabase_Impl.this.mCallbacks != null) {
                    int size = V3MobileDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) V3MobileDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                // Runs after createAllTables on a brand-new file, so callbacks see the complete
                // but empty schema.
                if (V3MobileDatabase_Impl.this.mCallbacks != null) {
                    int size = V3MobileDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) V3MobileDatabase_Impl.this.mCallbacks.get(i)).onCreate(db);
                    }
                }
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase db) {
                // The database is stored before the tracker starts, because the tracker and later
                // queries go through it; callbacks then see a fully initialized instance.
                V3MobileDatabase_Impl.this.mDatabase = db;
                V3MobileDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (V3MobileDatabase_Impl.this.mCallbacks != null) {
                    int size = V3MobileDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) V3MobileDatabase_Impl.this.mCallbacks.get(i)).onOpen(db);
                    }
                }
            }

            @Override
            protected void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            protected void onPreMigrate(SupportSQLiteDatabase db) {
                // Removes FTS sync triggers before any migration runs, so a migration can alter
                // tables without old triggers firing.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Each TableInfo.Column gives the name, SQL type, not-null flag, primary-key
                // position (1 for id, 0 otherwise), default value and a source marker; the empty
                // sets mean no foreign keys and no indices are expected.
                HashMap cardColumns = new HashMap(11);
                cardColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                cardColumns.put("category", new TableInfo.Column("category", "INTEGER", true, 0, null, 1));
                cardColumns.put("utc", new TableInfo.Column("utc", "INTEGER", true, 0, null, 1));
                cardColumns.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                cardColumns.put("kind", new TableInfo.Column("kind", "INTEGER", true, 0, null, 1));
                cardColumns.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, 1));
                cardColumns.put("weak_point", new TableInfo.Column("weak_point", "INTEGER", true, 0, null, 1));
                cardColumns.put("last_time", new TableInfo.Column("last_time", "INTEGER", true, 0, null, 1));
                cardColumns.put("package_name", new TableInfo.Column("package_name", "TEXT", false, 0, null, 1));
                cardColumns.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, 1));
                cardColumns.put("result", new TableInfo.Column("result", "TEXT", false, 0, null, 1));
                TableInfo cardInfo = new TableInfo("tbl_card", cardColumns, new HashSet(0), new HashSet(0));
                // Reads the live schema; any difference in a column, type, nullability or key
                // position makes equals fail, and the method returns at the first mismatched table
                // with the expected and found descriptions.
                TableInfo cardInfoFound = TableInfo.read(db, "tbl_card");
                if (!cardInfo.equals(cardInfoFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "tbl_card(com.telsarix.v3esandroid.database.entity.CardData).\n Expected:\n" + cardInfo + "\n Found:\n" + cardInfoFound);
                }
                HashMap eventLogColumns = new HashMap(12);
                // Set to false because this table's DDL declares id without NOT NULL; setting it
                // to true would fail validation on every open.
                eventLogColumns.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                eventLogColumns.put("time", new TableInfo.Column("time", "TEXT", true, 0, null, 1));
                eventLogColumns.put("utc", new TableInfo.Column("utc", "INTEGER", false, 0, null, 1));
                eventLogColumns.put("event_type", new TableInfo.Column("event_type", "INTEGER", true, 0, null, 1));
                eventLogColumns.put("scanned_count", new TableInfo.Column("scanned_count", "INTEGER", false, 0, null, 1));
                eventLogColumns.put("infected_count", new TableInfo.Column("infected_count", "INTEGER", false, 0, null, 1));
                eventLogColumns.put("weak_count", new TableInfo.Column("weak_count", "INTEGER", false, 0, null, 1));
                eventLogColumns.put("removed_count", new TableInfo.Column("removed_count", "INTEGER", false, 0, null, 1));
                eventLogColumns.put("cured_count", new TableInfo.Column("cured_count", "INTEGER", false, 0, null, 1));
                eventLogColumns.put("result_code", new TableInfo.Column("result_code", "INTEGER", false, 0, null, 1));
                eventLogColumns.put("sub_text", new TableInfo.Column("sub_text", "TEXT", false, 0, null, 1));
                eventLogColumns.put("sub_integer", new TableInfo.Column("sub_integer", "INTEGER", false, 0, null, 1));
                TableInfo eventLogInfo = new TableInfo("tbl_av_eventlog", eventLogColumns, new HashSet(0), new HashSet(0));
                TableInfo eventLogInfoFound = TableInfo.read(db, "tbl_av_eventlog");
                if (!eventLogInfo.equals(eventLogInfoFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "tbl_av_eventlog(com.telsarix.v3esandroid.database.entity.EventLogData).\n Expected:\n" + eventLogInfo + "\n Found:\n" + eventLogInfoFound);
                }
                HashMap scanLogColumns = new HashMap(10);
                scanLogColumns.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
                scanLogColumns.put("time", new TableInfo.Column("time", "TEXT", true, 0, null, 1));
                scanLogColumns.put("utc", new TableInfo.Column("utc", "INTEGER", false, 0, null, 1));
                scanLogColumns.put("scan_type", new TableInfo.Column("scan_type", "INTEGER", true, 0, null, 1));
                scanLogColumns.put("mal_name", new TableInfo.Column("mal_name", "TEXT", true, 0, null, 1));
                scanLogColumns.put("mal_file", new TableInfo.Column("mal_file", "TEXT", true, 0, null, 1));
                scanLogColumns.put("mal_level", new TableInfo.Column("mal_level", "INTEGER", false, 0, null, 1));
                scanLogColumns.put("mal_status", new TableInfo.Column("mal_status", "INTEGER", false, 0, null, 1));
                scanLogColumns.put("package_name", new TableInfo.Column("package_name", "TEXT", false, 0, null, 1));
                scanLogColumns.put("engine_version", new TableInfo.Column("engine_version", "TEXT", false, 0, null, 1));
                TableInfo scanLogInfo = new TableInfo("tbl_av_scanlog", scanLogColumns, new HashSet(0), new HashSet(0));
                TableInfo scanLogInfoFound = TableInfo.read(db, "tbl_av_scanlog");
                if (!scanLogInfo.equals(scanLogInfoFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "tbl_av_scanlog(com.telsarix.v3esandroid.database.entity.ScanLogData).\n Expected:\n" + scanLogInfo + "\n Found:\n" + scanLogInfoFound);
                }
                HashMap urlScanColumns = new HashMap(5);
                // The keys and column names are upper case to match the tbl_urlscan DDL, since
                // TableInfo.read reports names as they were declared.
                urlScanColumns.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, null, 1));
                urlScanColumns.put("URL", new TableInfo.Column("URL", "TEXT", false, 0, null, 1));
                urlScanColumns.put("TIME", new TableInfo.Column("TIME", "INTEGER", true, 0, null, 1));
                urlScanColumns.put("TYPE", new TableInfo.Column("TYPE", "INTEGER", true, 0, null, 1));
                urlScanColumns.put("RESULT", new TableInfo.Column("RESULT", "INTEGER", true, 0, null, 1));
                TableInfo urlScanInfo = new TableInfo("tbl_urlscan", urlScanColumns, new HashSet(0), new HashSet(0));
                TableInfo urlScanInfoFound = TableInfo.read(db, "tbl_urlscan");
                if (!urlScanInfo.equals(urlScanInfoFound)) {
                    return new RoomOpenHelper.ValidationResult(false, "tbl_urlscan(com.telsarix.v3esandroid.database.entity.UrlScanData).\n Expected:\n" + urlScanInfo + "\n Found:\n" + urlScanInfoFound);
                }
                HashMap browserColumns = new HashMap(4);
                browserColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                browserColumns.put("app_name", new TableInfo.Column("app_name", "TEXT", false, 0, null, 1));
                browserColumns.put("package_name", new TableInfo.Column("package_name", "TEXT", false, 0, null, 1));
                browserColumns.put("apply_yn", new TableInfo.Column("apply_yn", "TEXT", false, 0, null, 1));
                TableInfo browserInfo = new TableInfo("webfilter_browser", browserColumns, new HashSet(0), new HashSet(0));
                TableInfo browserInfoFound = TableInfo.read(db, "webfilter_browser");
                // Success is returned only here, after all five tables have matched, so a new
                // table needs its own check placed before this one.
                if (browserInfo.equals(browserInfoFound)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "webfilter_browser(com.telsarix.v3esandroid.database.entity.WebFilterBrowserData).\n Expected:\n" + browserInfo + "\n Found:\n" + browserInfoFound);
            }
        }, "4f3eb21ea68ac46cbf17bcb52595a590", "67a08309039c80071b72e18fd2ff5668")).build());
    }

    @Override
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> map) {
        // There are no auto-migrations, so upgrades depend only on the migrations passed to the
        // builder.
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap map = new HashMap();
        // Declares which type converters SecurityDao needs, using the list that
        // SecurityRecordDaoImpl.emptyClassList returns.
        map.put(SecurityDao.class, SecurityRecordDaoImpl.emptyClassList());
        return map;
    }

    @Override
    public void clearAllTables() {
        // Room's main-thread assertion, which honours the builder's allowMainThreadQueries
        // setting.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // All five deletes share one transaction, so a failure part way through leaves every
            // table as it was.
            super.beginTransaction();
            db.execSQL("DELETE FROM `tbl_card`");
            db.execSQL("DELETE FROM `tbl_av_eventlog`");
            db.execSQL("DELETE FROM `tbl_av_scanlog`");
            db.execSQL("DELETE FROM `tbl_urlscan`");
            db.execSQL("DELETE FROM `webfilter_browser`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction sits in finally so the transaction closes even when a delete throws;
            // if setTransactionSuccessful was not reached, it rolls back.
            super.endTransaction();
            // The checkpoint and VACUUM rebuild the file so freed pages are given back; VACUUM
            // cannot run inside a transaction, so it is skipped while a caller's transaction is
            // still open.
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }
}
