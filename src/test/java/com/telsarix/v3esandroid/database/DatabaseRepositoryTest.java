package com.telsarix.v3esandroid.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.telsarix.v3osandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.antivirus.db.BrowserItem;
import app.antivirus.db.ScanLog;

@RunWith(RobolectricTestRunner.class)
public class DatabaseRepositoryTest {

    @Test
    public void scanLogsAreKeptNewestFirstAndTrimmedTo300() {
        DatabaseRepository repository = new DatabaseRepository();
        List<ScanLog> logs = new ArrayList<>();
        for (int i = 0; i < 305; i++) {
            ScanLog log = new ScanLog();
            log.setUtc((long) i);
            log.setTime("2026-12-14 " + i);
            log.setMalName("Android-Trojan/Test");
            log.setMalFile("/sdcard/Download/f" + i + ".apk");
            logs.add(log);
        }
        repository.insertScanLogs(logs);

        List<ScanLog> kept = repository.getScanLogsLimited();
        assertEquals(300, kept.size());
        assertEquals(300, repository.getCountByCategory(0));
        assertEquals(Long.valueOf(304), kept.get(0).getUtc());
        assertEquals(Long.valueOf(5), kept.get(299).getUtc());
        assertNull(repository.getScanLogByFilePath("/sdcard/Download/f4.apk"));

        repository.updateStateByPath("/sdcard/Download/f10.apk", 2);
        assertEquals(Integer.valueOf(2), repository.getScanLogByFilePath("/sdcard/Download/f10.apk").getMalStatus());
    }

    @Test
    public void versionOneDatabaseIsMigratedAndKeepsItsRows() {
        Context context = RuntimeEnvironment.getApplication();
        // A database as version 1 left it: the four tables, no webfilter_browser.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(context.getString(R.string.DB_NAME)), null);
        old.execSQL("CREATE TABLE `tbl_card` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `category` INTEGER NOT NULL, `utc` INTEGER NOT NULL, `type` INTEGER NOT NULL, `kind` INTEGER NOT NULL, `state` INTEGER NOT NULL, `weak_point` INTEGER NOT NULL, `last_time` INTEGER NOT NULL, `package_name` TEXT, `path` TEXT, `result` TEXT)");
        old.execSQL("CREATE TABLE `tbl_av_eventlog` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `time` TEXT NOT NULL, `utc` INTEGER, `event_type` INTEGER NOT NULL, `scanned_count` INTEGER, `infected_count` INTEGER, `weak_count` INTEGER, `removed_count` INTEGER, `cured_count` INTEGER, `result_code` INTEGER, `sub_text` TEXT, `sub_integer` INTEGER)");
        old.execSQL("CREATE TABLE `tbl_av_scanlog` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `time` TEXT NOT NULL, `utc` INTEGER, `scan_type` INTEGER NOT NULL, `mal_name` TEXT NOT NULL, `mal_file` TEXT NOT NULL, `mal_level` INTEGER, `mal_status` INTEGER, `package_name` TEXT, `engine_version` TEXT)");
        old.execSQL("CREATE TABLE `tbl_urlscan` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `URL` TEXT, `TIME` INTEGER NOT NULL, `TYPE` INTEGER NOT NULL, `RESULT` INTEGER NOT NULL)");
        old.execSQL("INSERT INTO tbl_card (category, utc, type, kind, state, weak_point, last_time) VALUES (1, 5, 110, 0, 0, 0, 5)");
        old.setVersion(1);
        old.close();

        DatabaseRepository repository = new DatabaseRepository();
        assertEquals(110, repository.getCardsByType(110).get(0).getType());

        BrowserItem chrome = new BrowserItem();
        chrome.setLabel("Chrome");
        chrome.setPackageName("com.android.chrome");
        chrome.setApplyYn("Y");
        List<BrowserItem> browsers = new ArrayList<>();
        browsers.add(chrome);
        repository.insertWebFilterBrowsers(browsers);
        assertEquals("Chrome", repository.getWebFilterBrowsers().get(0).getLabel());
    }
}
