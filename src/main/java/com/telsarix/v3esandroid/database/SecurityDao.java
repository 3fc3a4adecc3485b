/*
 * Declares the Room queries and writes for five tables: antivirus scan logs, event logs, cards,
 * web-filter browsers and URL scans. Room generates the implementation, so each method either runs
 * the SQL shown or does an insert, update or delete keyed on the entity's primary key. Both log
 * tables are read newest first, ordered by utc and then by time, and are trimmed by keeping only
 * the newest rows. Every insert uses REPLACE, so when a row's primary key already exists, that row
 * is removed and the new one is written in its place.
 */
package com.telsarix.v3esandroid.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import app.antivirus.db.AvEventLog;
import app.antivirus.db.BrowserItem;
import app.antivirus.db.CardRecord;
import app.antivirus.db.ScanLog;
import app.antivirus.db.UrlScan;

/**
 * Security database access object
 */
@Dao
public interface SecurityDao {
    // 스캔 로그
    @Query("SELECT * FROM tbl_av_scanlog WHERE time = :timeString")
    List<ScanLog> getScanLogsByTime(String timeString);

    /**
     * Returns only the newest log for the path, with time breaking ties between equal utc values;
     * Room yields null when no row matches.
     */
    @Query("SELECT * FROM tbl_av_scanlog WHERE mal_file = :filePath ORDER BY utc DESC, time DESC LIMIT 1")
    ScanLog getLatestScanLogByFilePath(String filePath);

    @Query("SELECT * FROM tbl_av_scanlog ORDER BY utc DESC, time DESC LIMIT :limit")
    List<ScanLog> getRecentScanLogs(int limit);

    /**
     * With REPLACE, inserting a list that holds an existing id overwrites that row instead of
     * failing the whole insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertScanLogList(List<ScanLog> condition);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertScanLogs(ScanLog... condition);

    @Update
    void updateScanLog(ScanLog condition);

    /**
     * Changes the status of every scan log row whose mal_file equals path, not only the newest
     * one.
     */
    @Query("UPDATE tbl_av_scanlog SET mal_status = :status WHERE mal_file = :path")
    void updateScanLogStatus(int status, String path);

    @Query("DELETE FROM tbl_av_scanlog")
    int deleteAllScanLogs();

    /**
     * Keeps the newest limit rows by utc, then time, and deletes all others. With limit 0 the
     * subquery is empty, so every row is deleted. In SQLite a negative limit means no limit, so
     * nothing is deleted.
     */
    @Query("DELETE FROM tbl_av_scanlog WHERE id NOT IN (SELECT id FROM tbl_av_scanlog ORDER BY utc DESC, time DESC LIMIT :limit)")
    void deleteOldScanLogs(long limit);

    @Query("DELETE FROM tbl_av_scanlog WHERE id = :id")
    int deleteScanLogById(long id);

    @Query("SELECT COUNT(*) FROM tbl_av_scanlog")
    int countScanLogs();


    // 이벤트 로그
    @Query("SELECT * FROM tbl_av_eventlog WHERE time = :timeString")
    List<AvEventLog> getEventLogsByTime(String timeString);

    @Query("SELECT * FROM tbl_av_eventlog ORDER BY utc DESC, time DESC LIMIT :limit")
    List<AvEventLog> getRecentEventLogs(int limit);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertEventLogList(List<AvEventLog> condition);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertEventLogs(AvEventLog... condition);

    /**
     * Writes the count only into the single newest row of eventType; if that type has no rows,
     * nothing changes.
     */
    @Query("UPDATE tbl_av_eventlog SET infected_count = :infectedCount WHERE id IN ( SELECT id FROM tbl_av_eventlog WHERE event_type = :eventType ORDER BY utc DESC, time DESC LIMIT 1)")
    void updateInfectedCount(int infectedCount, int eventType);

    @Query("UPDATE tbl_av_eventlog SET removed_count = :removedCount WHERE id IN ( SELECT id FROM tbl_av_eventlog WHERE event_type = :eventType ORDER BY utc DESC, time DESC LIMIT 1)")
    void updateRemovedCount(int removedCount, int eventType);

    /**
     * Unlike the two updates above, this changes every row of eventType whose time string matches
     * exactly, however many there are.
     */
    @Query("UPDATE tbl_av_eventlog SET removed_count = :removedCount WHERE id IN ( SELECT id FROM tbl_av_eventlog WHERE event_type = :eventType and time = :time)")
    void updateRemovedCountByTypeAndTime(int removedCount, int eventType, String time);

    @Query("DELETE FROM tbl_av_eventlog")
    int deleteAllEventLogs();

    /**
     * Same trimming rule as deleteOldScanLogs: for example, limit 100 with 130 rows deletes the 30
     * oldest.
     */
    @Query("DELETE FROM tbl_av_eventlog WHERE id NOT IN (SELECT id FROM tbl_av_eventlog ORDER BY utc DESC, time DESC LIMIT :limit)")
    void deleteOldEventLogs(long limit);

    @Query("DELETE FROM tbl_av_eventlog WHERE id = :id")
    int deleteEventLogById(long id);

    @Query("SELECT COUNT(*) FROM tbl_av_eventlog")
    int countEventLogs();


    /**
     * Rows come newest first by utc; getAllCards below applies no order.
     */
    @Query("SELECT * FROM tbl_card WHERE category = :category ORDER BY utc DESC")
    List<CardRecord> getCardsByCategory(int category);

    @Query("SELECT * FROM tbl_card WHERE type = :type ORDER BY utc DESC")
    List<CardRecord> getCardsByType(int type);

    @Query("SELECT * FROM tbl_card")
    List<CardRecord> getAllCards();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertCardList(List<CardRecord> condition);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertCards(CardRecord... condition);

    @Update
    void updateCard(CardRecord condition);

    @Delete
    void deleteCards(CardRecord... condition);

    @Query("DELETE FROM tbl_card WHERE category = :category")
    void deleteCardsByCategory(int category);

    @Query("DELETE FROM tbl_card WHERE type = :type")
    void deleteCardsByType(int type);

    @Query("DELETE FROM tbl_card WHERE state = :state")
    void deleteCardsByState(int state);


    // 웹 필터링 브라우저 정보
    @Query("SELECT * FROM webfilter_browser")
    List<BrowserItem> getWebFilterBrowsers();

    /**
     * Returns null when no browser has this package name; if several do, Room maps the first row
     * returned.
     */
    @Query("SELECT * FROM webfilter_browser WHERE package_name = :packageName")
    @Deprecated
    BrowserItem getWebFilterBrowserByPackageName(String packageName);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertWebFilterBrowsers(List<BrowserItem> condition);

    @Query("DELETE FROM webfilter_browser")
    int deleteAllWebFilterBrowsers();


    // URL 스캔 정보
    @Query("SELECT COUNT(*) FROM tbl_urlscan WHERE TYPE = :type")
    int countUrlScansByType(int type);

    /**
     * Rows with a larger RESULT come first, and rows with equal RESULT are ordered newest TIME
     * first.
     */
    @Query("SELECT * FROM tbl_urlscan WHERE TYPE = :type ORDER BY RESULT DESC, TIME DESC")
    List<UrlScan> getUrlScansByType(int type);

    /**
     * The return type is a single entity, so Room maps only the first of up to limit rows, which
     * is the top row by RESULT then TIME, or null if none match.
     */
    @Query("SELECT * FROM tbl_urlscan WHERE TYPE = :type ORDER BY RESULT DESC, TIME DESC LIMIT :limit")
    UrlScan getUrlScanByType(int type, long limit);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUrlScanList(List<UrlScan> condition);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUrlScans(UrlScan... condition);

    @Query("DELETE FROM tbl_urlscan WHERE TYPE = :type")
    void deleteUrlScansByType(int type);
}
