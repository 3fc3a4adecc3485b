package com.telsarix.v3esandroid.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.antivirus.db.AvEventLog;
import app.antivirus.db.BrowserItem;
import app.antivirus.db.CardRecord;
import app.antivirus.db.ScanLog;
import app.antivirus.db.UrlScan;

/**
 * SecurityDao over the five tables V3MobileDatabase_Impl creates, in the form Room's compiler
 * gives a DAO: one adapter per insert/update/delete entity, one shared statement per UPDATE or
 * DELETE query, and RoomSQLiteQuery for reads. Column lists follow the CREATE statements there.
 */
public final class SecurityRecordDaoImpl implements SecurityDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<ScanLog> __insertionAdapterOfScanLog;
    private final EntityInsertionAdapter<AvEventLog> __insertionAdapterOfAvEventLog;
    private final EntityInsertionAdapter<CardRecord> __insertionAdapterOfCardRecord;
    private final EntityInsertionAdapter<BrowserItem> __insertionAdapterOfBrowserItem;
    private final EntityInsertionAdapter<UrlScan> __insertionAdapterOfUrlScan;
    private final EntityDeletionOrUpdateAdapter<CardRecord> __deletionAdapterOfCardRecord;
    private final EntityDeletionOrUpdateAdapter<ScanLog> __updateAdapterOfScanLog;
    private final EntityDeletionOrUpdateAdapter<CardRecord> __updateAdapterOfCardRecord;

    private final SharedSQLiteStatement __preparedStmtOfUpdateScanLogStatus;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllScanLogs;
    private final SharedSQLiteStatement __preparedStmtOfDeleteOldScanLogs;
    private final SharedSQLiteStatement __preparedStmtOfDeleteScanLogById;
    private final SharedSQLiteStatement __preparedStmtOfUpdateInfectedCount;
    private final SharedSQLiteStatement __preparedStmtOfUpdateRemovedCount;
    private final SharedSQLiteStatement __preparedStmtOfUpdateRemovedCountByTypeAndTime;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllEventLogs;
    private final SharedSQLiteStatement __preparedStmtOfDeleteOldEventLogs;
    private final SharedSQLiteStatement __preparedStmtOfDeleteEventLogById;
    private final SharedSQLiteStatement __preparedStmtOfDeleteCardsByCategory;
    private final SharedSQLiteStatement __preparedStmtOfDeleteCardsByType;
    private final SharedSQLiteStatement __preparedStmtOfDeleteCardsByState;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllWebFilterBrowsers;
    private final SharedSQLiteStatement __preparedStmtOfDeleteUrlScansByType;

    public SecurityRecordDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfScanLog = new EntityInsertionAdapter<ScanLog>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `tbl_av_scanlog` (`id`,`time`,`utc`,`scan_type`,`mal_name`,`mal_file`,`mal_level`,`mal_status`,`package_name`,`engine_version`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ScanLog value) {
                bindScanLog(stmt, value, 1);
            }
        };
        this.__insertionAdapterOfAvEventLog = new EntityInsertionAdapter<AvEventLog>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `tbl_av_eventlog` (`id`,`time`,`utc`,`event_type`,`scanned_count`,`infected_count`,`weak_count`,`removed_count`,`cured_count`,`result_code`,`sub_text`,`sub_integer`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AvEventLog value) {
                bindNullableLong(stmt, 1, value.getId());
                bindNullableString(stmt, 2, value.getTime());
                bindNullableLong(stmt, 3, value.getUtc());
                stmt.bindLong(4, value.getEventType());
                bindNullableLong(stmt, 5, value.getScannedCount());
                bindNullableLong(stmt, 6, value.getInfectedCount());
                bindNullableLong(stmt, 7, value.getWeakCount());
                bindNullableLong(stmt, 8, value.getRemovedCount());
                bindNullableLong(stmt, 9, value.getCuredCount());
                bindNullableLong(stmt, 10, value.getResultCode());
                bindNullableString(stmt, 11, value.getSubText());
                bindNullableLong(stmt, 12, value.getSubInteger());
            }
        };
        this.__insertionAdapterOfCardRecord = new EntityInsertionAdapter<CardRecord>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `tbl_card` (`id`,`category`,`utc`,`type`,`kind`,`state`,`weak_point`,`last_time`,`package_name`,`path`,`result`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CardRecord value) {
                bindCardRecord(stmt, value);
            }
        };
        this.__insertionAdapterOfBrowserItem = new EntityInsertionAdapter<BrowserItem>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `webfilter_browser` (`id`,`app_name`,`package_name`,`apply_yn`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BrowserItem value) {
                stmt.bindLong(1, value.getId());
                bindNullableString(stmt, 2, value.getLabel());
                bindNullableString(stmt, 3, value.getPackageName());
                bindNullableString(stmt, 4, value.getApplyYn());
            }
        };
        this.__insertionAdapterOfUrlScan = new EntityInsertionAdapter<UrlScan>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `tbl_urlscan` (`ID`,`URL`,`TIME`,`TYPE`,`RESULT`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UrlScan value) {
                stmt.bindLong(1, value.getId());
                bindNullableString(stmt, 2, value.getUrl());
                stmt.bindLong(3, value.getTime());
                stmt.bindLong(4, value.getType());
                stmt.bindLong(5, value.getResult());
            }
        };
        this.__deletionAdapterOfCardRecord = new EntityDeletionOrUpdateAdapter<CardRecord>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `tbl_card` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CardRecord value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfScanLog = new EntityDeletionOrUpdateAdapter<ScanLog>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `tbl_av_scanlog` SET `id` = ?,`time` = ?,`utc` = ?,`scan_type` = ?,`mal_name` = ?,`mal_file` = ?,`mal_level` = ?,`mal_status` = ?,`package_name` = ?,`engine_version` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ScanLog value) {
                bindScanLog(stmt, value, 1);
                bindNullableLong(stmt, 11, value.getId());
            }
        };
        this.__updateAdapterOfCardRecord = new EntityDeletionOrUpdateAdapter<CardRecord>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `tbl_card` SET `id` = ?,`category` = ?,`utc` = ?,`type` = ?,`kind` = ?,`state` = ?,`weak_point` = ?,`last_time` = ?,`package_name` = ?,`path` = ?,`result` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CardRecord value) {
                bindCardRecord(stmt, value);
                stmt.bindLong(12, value.getId());
            }
        };
        this.__preparedStmtOfUpdateScanLogStatus = sharedStatement("UPDATE tbl_av_scanlog SET mal_status = ? WHERE mal_file = ?");
        this.__preparedStmtOfDeleteAllScanLogs = sharedStatement("DELETE FROM tbl_av_scanlog");
        this.__preparedStmtOfDeleteOldScanLogs = sharedStatement("DELETE FROM tbl_av_scanlog WHERE id NOT IN (SELECT id FROM tbl_av_scanlog ORDER BY utc DESC, time DESC LIMIT ?)");
        this.__preparedStmtOfDeleteScanLogById = sharedStatement("DELETE FROM tbl_av_scanlog WHERE id = ?");
        this.__preparedStmtOfUpdateInfectedCount = sharedStatement("UPDATE tbl_av_eventlog SET infected_count = ? WHERE id IN ( SELECT id FROM tbl_av_eventlog WHERE event_type = ? ORDER BY utc DESC, time DESC LIMIT 1)");
        this.__preparedStmtOfUpdateRemovedCount = sharedStatement("UPDATE tbl_av_eventlog SET removed_count = ? WHERE id IN ( SELECT id FROM tbl_av_eventlog WHERE event_type = ? ORDER BY utc DESC, time DESC LIMIT 1)");
        this.__preparedStmtOfUpdateRemovedCountByTypeAndTime = sharedStatement("UPDATE tbl_av_eventlog SET removed_count = ? WHERE id IN ( SELECT id FROM tbl_av_eventlog WHERE event_type = ? and time = ?)");
        this.__preparedStmtOfDeleteAllEventLogs = sharedStatement("DELETE FROM tbl_av_eventlog");
        this.__preparedStmtOfDeleteOldEventLogs = sharedStatement("DELETE FROM tbl_av_eventlog WHERE id NOT IN (SELECT id FROM tbl_av_eventlog ORDER BY utc DESC, time DESC LIMIT ?)");
        this.__preparedStmtOfDeleteEventLogById = sharedStatement("DELETE FROM tbl_av_eventlog WHERE id = ?");
        this.__preparedStmtOfDeleteCardsByCategory = sharedStatement("DELETE FROM tbl_card WHERE category = ?");
        this.__preparedStmtOfDeleteCardsByType = sharedStatement("DELETE FROM tbl_card WHERE type = ?");
        this.__preparedStmtOfDeleteCardsByState = sharedStatement("DELETE FROM tbl_card WHERE state = ?");
        this.__preparedStmtOfDeleteAllWebFilterBrowsers = sharedStatement("DELETE FROM webfilter_browser");
        this.__preparedStmtOfDeleteUrlScansByType = sharedStatement("DELETE FROM tbl_urlscan WHERE TYPE = ?");
    }

    // 스캔 로그
    @Override
    public List<ScanLog> getScanLogsByTime(final String timeString) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tbl_av_scanlog WHERE time = ?", 1);
        bindNullableString(_statement, 1, timeString);
        return queryScanLogs(_statement);
    }

    @Override
    public ScanLog getLatestScanLogByFilePath(final String filePath) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tbl_av_scanlog WHERE mal_file = ? ORDER BY utc DESC, time DESC LIMIT 1", 1);
        bindNullableString(_statement, 1, filePath);
        final List<ScanLog> _result = queryScanLogs(_statement);
        return _result.isEmpty() ? null : _result.get(0);
    }

    @Override
    public List<ScanLog> getRecentScanLogs(final int limit) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tbl_av_scanlog ORDER BY utc DESC, time DESC LIMIT ?", 1);
        _statement.bindLong(1, limit);
        return queryScanLogs(_statement);
    }

    @Override
    public void insertScanLogList(final List<ScanLog> condition) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfScanLog.insert(condition);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertScanLogs(final ScanLog... condition) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfScanLog.insert(condition);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateScanLog(final ScanLog condition) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfScanLog.handle(condition);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateScanLogStatus(final int status, final String path) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateScanLogStatus.acquire();
        _stmt.bindLong(1, status);
        bindNullableString(_stmt, 2, path);
        executeUpdateDelete(__preparedStmtOfUpdateScanLogStatus, _stmt);
    }

    @Override
    public int deleteAllScanLogs() {
        return executeUpdateDelete(__preparedStmtOfDeleteAllScanLogs, __preparedStmtOfDeleteAllScanLogs.acquire());
    }

    @Override
    public void deleteOldScanLogs(final long limit) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldScanLogs.acquire();
        _stmt.bindLong(1, limit);
        executeUpdateDelete(__preparedStmtOfDeleteOldScanLogs, _stmt);
    }

    @Override
    public int deleteScanLogById(final long id) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteScanLogById.acquire();
        _stmt.bindLong(1, id);
        return executeUpdateDelete(__preparedStmtOfDeleteScanLogById, _stmt);
    }

    @Override
    public int countScanLogs() {
        return queryCount(RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM tbl_av_scanlog", 0));
    }

    // 이벤트 로그
    @Override
    public List<AvEventLog> getEventLogsByTime(final String timeString) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tbl_av_eventlog WHERE time = ?", 1);
        bindNullableString(_statement, 1, timeString);
        return queryEventLogs(_statement);
    }

    @Override
    public List<AvEventLog> getRecentEventLogs(final int limit) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tbl_av_eventlog ORDER BY utc DESC, time DESC LIMIT ?", 1);
        _statement.bindLong(1, limit);
        return queryEventLogs(_statement);
    }

    @Override
    public void insertEventLogList(final List<AvEventLog> condition) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfAvEventLog.insert(condition);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertEventLogs(final AvEventLog... condition) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfAvEventLog.insert(condition);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateInfectedCount(final int infectedCount, final int eventType) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateInfectedCount.acquire();
        _stmt.bindLong(1, infectedCount);
        _stmt.bindLong(2, eventType);
        executeUpdateDelete(__preparedStmtOfUpdateInfectedCount, _stmt);
    }

    @Override
    public void updateRemovedCount(final int removedCount, final int eventType) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRemovedCount.acquire();
        _stmt.bindLong(1, removedCount);
        _stmt.bindLong(2, eventType);
        executeUpdateDelete(__preparedStmtOfUpdateRemovedCount, _stmt);
    }

    @Override
    public void updateRemovedCountByTypeAndTime(final int removedCount, final int eventType, final String time) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRemovedCountByTypeAndTime.acquire();
        _stmt.bindLong(1, removedCount);
        _stmt.bindLong(2, eventType);
        bindNullableString(_stmt, 3, time);
        executeUpdateDelete(__preparedStmtOfUpdateRemovedCountByTypeAndTime, _stmt);
    }

    @Override
    public int deleteAllEventLogs() {
        return executeUpdateDelete(__preparedStmtOfDeleteAllEventLogs, __preparedStmtOfDeleteAllEventLogs.acquire());
    }

    @Override
    public void deleteOldEventLogs(final long limit) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldEventLogs.acquire();
        _stmt.bindLong(1, limit);
        executeUpdateDelete(__preparedStmtOfDeleteOldEventLogs, _stmt);
    }

    @Override
    public int deleteEventLogById(final long id) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEventLogById.acquire();
        _stmt.bindLong(1, id);
        return executeUpdateDelete(__preparedStmtOfDeleteEventLogById, _stmt);
    }

    @Override
    public int countEventLogs() {
        return queryCount(RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM tbl_av_eventlog", 0));
    }

    // 카드
    @Override
    public List<CardRecord> getCardsByCategory(final int category) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tbl_card WHERE category = ? ORDER BY utc DESC", 1);
        _statement.bindLong(1, category);
        return queryCards(_statement);
    }

    @Override
    public List<CardRecord> getCardsByType(final int type) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tbl_card WHERE type = ? ORDER BY utc DESC", 1);
        _statement.bindLong(1, type);
        return queryCards(_statement);
    }

    @Override
    public List<CardRecord> getAllCards() {
        return queryCards(RoomSQLiteQuery.acquire("SELECT * FROM tbl_card", 0));
    }

    @Override
    public void insertCardList(final List<CardRecord> condition) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfCardRecord.insert(condition);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertCards(final CardRecord... condition) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfCardRecord.insert(condition);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateCard(final CardRecord condition) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfCardRecord.handle(condition);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteCards(final CardRecord... condition) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfCardRecord.handleMultiple(condition);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteCardsByCategory(final int category) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCardsByCategory.acquire();
        _stmt.bindLong(1, category);
        executeUpdateDelete(__preparedStmtOfDeleteCardsByCategory, _stmt);
    }

    @Override
    public void deleteCardsByType(final int type) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCardsByType.acquire();
        _stmt.bindLong(1, type);
        executeUpdateDelete(__preparedStmtOfDeleteCardsByType, _stmt);
    }

    @Override
    public void deleteCardsByState(final int state) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCardsByState.acquire();
        _stmt.bindLong(1, state);
        executeUpdateDelete(__preparedStmtOfDeleteCardsByState, _stmt);
    }

    // 웹 필터링 브라우저 정보
    @Override
    public List<BrowserItem> getWebFilterBrowsers() {
        return queryBrowsers(RoomSQLiteQuery.acquire("SELECT * FROM webfilter_browser", 0));
    }

    @Override
    public BrowserItem getWebFilterBrowserByPackageName(final String packageName) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM webfilter_browser WHERE package_name = ?", 1);
        bindNullableString(_statement, 1, packageName);
        final List<BrowserItem> _result = queryBrowsers(_statement);
        return _result.isEmpty() ? null : _result.get(0);
    }

    @Override
    public void insertWebFilterBrowsers(final List<BrowserItem> condition) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfBrowserItem.insert(condition);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int deleteAllWebFilterBrowsers() {
        return executeUpdateDelete(__preparedStmtOfDeleteAllWebFilterBrowsers, __preparedStmtOfDeleteAllWebFilterBrowsers.acquire());
    }

    // URL 스캔 정보
    @Override
    public int countUrlScansByType(final int type) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM tbl_urlscan WHERE TYPE = ?", 1);
        _statement.bindLong(1, type);
        return queryCount(_statement);
    }

    @Override
    public List<UrlScan> getUrlScansByType(final int type) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tbl_urlscan WHERE TYPE = ? ORDER BY RESULT DESC, TIME DESC", 1);
        _statement.bindLong(1, type);
        return queryUrlScans(_statement);
    }

    @Override
    public UrlScan getUrlScanByType(final int type, final long limit) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tbl_urlscan WHERE TYPE = ? ORDER BY RESULT DESC, TIME DESC LIMIT ?", 2);
        _statement.bindLong(1, type);
        _statement.bindLong(2, limit);
        final List<UrlScan> _result = queryUrlScans(_statement);
        return _result.isEmpty() ? null : _result.get(0);
    }

    @Override
    public void insertUrlScanList(final List<UrlScan> condition) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfUrlScan.insert(condition);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertUrlScans(final UrlScan... condition) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfUrlScan.insert(condition);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteUrlScansByType(final int type) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUrlScansByType.acquire();
        _stmt.bindLong(1, type);
        executeUpdateDelete(__preparedStmtOfDeleteUrlScansByType, _stmt);
    }

    /** The type converters the DAO needs: none. */
    public static List<Class<?>> emptyClassList() {
        return Collections.emptyList();
    }

    private SharedSQLiteStatement sharedStatement(final String sql) {
        return new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return sql;
            }
        };
    }

    private int executeUpdateDelete(SharedSQLiteStatement shared, SupportSQLiteStatement _stmt) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            shared.release(_stmt);
        }
    }

    private int queryCount(RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    private List<ScanLog> queryScanLogs(RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfUtc = CursorUtil.getColumnIndexOrThrow(_cursor, "utc");
            final int _cursorIndexOfScanType = CursorUtil.getColumnIndexOrThrow(_cursor, "scan_type");
            final int _cursorIndexOfMalName = CursorUtil.getColumnIndexOrThrow(_cursor, "mal_name");
            final int _cursorIndexOfMalFile = CursorUtil.getColumnIndexOrThrow(_cursor, "mal_file");
            final int _cursorIndexOfMalLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "mal_level");
            final int _cursorIndexOfMalStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "mal_status");
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
            final int _cursorIndexOfEngineVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "engine_version");
            final List<ScanLog> _result = new ArrayList<ScanLog>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ScanLog _item = new ScanLog();
                _item.setId(getNullableLong(_cursor, _cursorIndexOfId));
                _item.setTime(_cursor.getString(_cursorIndexOfTime));
                _item.setUtc(getNullableLong(_cursor, _cursorIndexOfUtc));
                _item.setScanType(_cursor.getInt(_cursorIndexOfScanType));
                _item.setMalName(_cursor.getString(_cursorIndexOfMalName));
                _item.setMalFile(_cursor.getString(_cursorIndexOfMalFile));
                _item.setMalLevel(getNullableInt(_cursor, _cursorIndexOfMalLevel));
                _item.setMalStatus(getNullableInt(_cursor, _cursorIndexOfMalStatus));
                _item.setPackageName(_cursor.getString(_cursorIndexOfPackageName));
                _item.setEngineVersion(_cursor.getString(_cursorIndexOfEngineVersion));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    private List<AvEventLog> queryEventLogs(RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfUtc = CursorUtil.getColumnIndexOrThrow(_cursor, "utc");
            final int _cursorIndexOfEventType = CursorUtil.getColumnIndexOrThrow(_cursor, "event_type");
            final int _cursorIndexOfScannedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "scanned_count");
            final int _cursorIndexOfInfectedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "infected_count");
            final int _cursorIndexOfWeakCount = CursorUtil.getColumnIndexOrThrow(_cursor, "weak_count");
            final int _cursorIndexOfRemovedCount = CursorUtil.getColumnIndexOrThrow(_cursor, "removed_count");
            final int _cursorIndexOfCuredCount = CursorUtil.getColumnIndexOrThrow(_cursor, "cured_count");
            final int _cursorIndexOfResultCode = CursorUtil.getColumnIndexOrThrow(_cursor, "result_code");
            final int _cursorIndexOfSubText = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_text");
            final int _cursorIndexOfSubInteger = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_integer");
            final List<AvEventLog> _result = new ArrayList<AvEventLog>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final AvEventLog _item = new AvEventLog();
                _item.setId(getNullableLong(_cursor, _cursorIndexOfId));
                _item.setTime(_cursor.getString(_cursorIndexOfTime));
                _item.setUtc(getNullableLong(_cursor, _cursorIndexOfUtc));
                _item.setEventType(_cursor.getInt(_cursorIndexOfEventType));
                _item.setScannedCount(getNullableInt(_cursor, _cursorIndexOfScannedCount));
                _item.setInfectedCount(getNullableInt(_cursor, _cursorIndexOfInfectedCount));
                _item.setWeakCount(getNullableInt(_cursor, _cursorIndexOfWeakCount));
                _item.setRemovedCount(getNullableInt(_cursor, _cursorIndexOfRemovedCount));
                _item.setCuredCount(getNullableInt(_cursor, _cursorIndexOfCuredCount));
                _item.setResultCode(getNullableInt(_cursor, _cursorIndexOfResultCode));
                _item.setSubText(_cursor.getString(_cursorIndexOfSubText));
                _item.setSubInteger(getNullableInt(_cursor, _cursorIndexOfSubInteger));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    private List<CardRecord> queryCards(RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
            final int _cursorIndexOfUtc = CursorUtil.getColumnIndexOrThrow(_cursor, "utc");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfKind = CursorUtil.getColumnIndexOrThrow(_cursor, "kind");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
            final int _cursorIndexOfWeakPoint = CursorUtil.getColumnIndexOrThrow(_cursor, "weak_point");
            final int _cursorIndexOfLastTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_time");
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
            final List<CardRecord> _result = new ArrayList<CardRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final CardRecord _item = new CardRecord();
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _item.setCategory(_cursor.getInt(_cursorIndexOfCategory));
                _item.setUtc(_cursor.getLong(_cursorIndexOfUtc));
                _item.setType(_cursor.getInt(_cursorIndexOfType));
                _item.setKind(_cursor.getInt(_cursorIndexOfKind));
                _item.setState(_cursor.getInt(_cursorIndexOfState));
                _item.setWeakPoint(_cursor.getInt(_cursorIndexOfWeakPoint));
                _item.setLastTime(_cursor.getLong(_cursorIndexOfLastTime));
                _item.setPackageName(_cursor.getString(_cursorIndexOfPackageName));
                _item.setPath(_cursor.getString(_cursorIndexOfPath));
                _item.setResult(_cursor.getString(_cursorIndexOfResult));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    private List<BrowserItem> queryBrowsers(RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "app_name");
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
            final int _cursorIndexOfApplyYn = CursorUtil.getColumnIndexOrThrow(_cursor, "apply_yn");
            final List<BrowserItem> _result = new ArrayList<BrowserItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final BrowserItem _item = new BrowserItem();
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _item.setLabel(_cursor.getString(_cursorIndexOfLabel));
                _item.setPackageName(_cursor.getString(_cursorIndexOfPackageName));
                _item.setApplyYn(_cursor.getString(_cursorIndexOfApplyYn));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    private List<UrlScan> queryUrlScans(RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "URL");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "TIME");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "TYPE");
            final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "RESULT");
            final List<UrlScan> _result = new ArrayList<UrlScan>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final UrlScan _item = new UrlScan();
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _item.setUrl(_cursor.getString(_cursorIndexOfUrl));
                _item.setTime(_cursor.getLong(_cursorIndexOfTime));
                _item.setType(_cursor.getInt(_cursorIndexOfType));
                _item.setResult(_cursor.getInt(_cursorIndexOfResult));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    private static void bindScanLog(SupportSQLiteStatement stmt, ScanLog value, int first) {
        bindNullableLong(stmt, first, value.getId());
        bindNullableString(stmt, first + 1, value.getTime());
        bindNullableLong(stmt, first + 2, value.getUtc());
        stmt.bindLong(first + 3, value.getScanType());
        bindNullableString(stmt, first + 4, value.getMalName());
        bindNullableString(stmt, first + 5, value.getMalFile());
        bindNullableLong(stmt, first + 6, value.getMalLevel());
        bindNullableLong(stmt, first + 7, value.getMalStatus());
        bindNullableString(stmt, first + 8, value.getPackageName());
        bindNullableString(stmt, first + 9, value.getEngineVersion());
    }

    private static void bindCardRecord(SupportSQLiteStatement stmt, CardRecord value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCategory());
        stmt.bindLong(3, value.getUtc());
        stmt.bindLong(4, value.getType());
        stmt.bindLong(5, value.getKind());
        stmt.bindLong(6, value.getState());
        stmt.bindLong(7, value.getWeakPoint());
        stmt.bindLong(8, value.getLastTime());
        bindNullableString(stmt, 9, value.getPackageName());
        bindNullableString(stmt, 10, value.getPath());
        bindNullableString(stmt, 11, value.getResult());
    }

    private static void bindNullableLong(androidx.sqlite.db.SupportSQLiteProgram stmt, int index, Number value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindLong(index, value.longValue());
        }
    }

    private static void bindNullableString(androidx.sqlite.db.SupportSQLiteProgram stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    private static Long getNullableLong(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }

    private static Integer getNullableInt(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }
}
