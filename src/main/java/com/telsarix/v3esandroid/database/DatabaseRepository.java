/*
 * Wraps SecurityDao in one-line methods for cards, antivirus event logs, scan logs, URL scans and
 * web-filter browsers. Every call fetches the DAO again through
 * V3EndpointSecurityApp.getDatabase(), so the repository keeps no state of its own. Inserting a
 * single event or scan log, or a list of scan logs, is followed by a prune call that passes 300.
 * That is the same figure the "Limited" getters pass as their fetch argument, while the plain
 * getters pass 1. Null or empty card and log input is dropped before it reaches the DAO.
 */
package com.telsarix.v3esandroid.database;

import com.telsarix.v3esandroid.main.V3EndpointSecurityApp;

import java.util.List;

import app.antivirus.db.BrowserItem;
import app.antivirus.db.CardRecord;
import app.antivirus.db.AvEventLog;
import app.antivirus.db.ScanLog;
import app.antivirus.db.UrlScan;

import util.CollectionUtils;

public class DatabaseRepository {

    /**
     * Looks the DAO up on each call instead of caching it, so every method goes through whatever
     * database the application returns at that moment.
     */
    private SecurityDao dao() {
        return V3EndpointSecurityApp.getDatabase().getDao();
    }

    public List<CardRecord> getCards() {
        return dao().getAllCards();
    }

    /**
     * Passes 1 where getEventLogsLimited passes 300; how that argument limits the rows is up to
     * the DAO.
     */
    public List<AvEventLog> getRecentEventLogs() {
        return dao().getRecentEventLogs(1);
    }

    public List<AvEventLog> getEventLogsSince(String since) {
        return dao().getEventLogsByTime(since);
    }

    public List<AvEventLog> getEventLogsLimited() {
        return dao().getRecentEventLogs(300);
    }

    public ScanLog getScanLogByFilePath(String path) {
        return dao().getLatestScanLogByFilePath(path);
    }

    public List<ScanLog> getScanLogs() {
        return dao().getRecentScanLogs(1);
    }

    public List<ScanLog> getScanLogsSince(String since) {
        return dao().getScanLogsByTime(since);
    }

    public List<ScanLog> getScanLogsLimited() {
        return dao().getRecentScanLogs(300);
    }

    public List<BrowserItem> getWebFilterBrowsers() {
        return dao().getWebFilterBrowsers();
    }

    @Deprecated
    public BrowserItem getWebFilterBrowserByPackage(String packName) {
        return dao().getWebFilterBrowserByPackageName(packName);
    }

    public void updateCard(CardRecord item) {
        dao().updateCard(item);
    }

    public void updateInfectedCount(int delta, int eventType) {
        dao().updateInfectedCount(delta, eventType);
    }

    public void updateRemovedCount(int delta, int eventType) {
        dao().updateRemovedCount(delta, eventType);
    }

    public void updateRemovedCountAt(int delta, int eventType, String now) {
        dao().updateRemovedCountByTypeAndTime(delta, eventType, now);
    }

    public void updateStateByPath(String path, int state) {
        // The arguments are swapped: this method takes (path, state), but the DAO takes the state
        // first.
        dao().updateScanLogStatus(state, path);
    }

    public void insertUrlScans(List<UrlScan> items) {
        dao().insertUrlScanList(items);
    }

    public void insertUrlScan(UrlScan item) {
        dao().insertUrlScans(item);
    }

    public void deleteCard(CardRecord item) {
        if (item == null) {
            return;
        }
        dao().deleteCards(item);
    }

    public void deleteCardsByCategory(int category) {
        dao().deleteCardsByCategory(category);
    }

    public void deleteCardsByType(int type) {
        dao().deleteCardsByType(type);
    }

    public int deleteAllEventLogs() {
        return dao().deleteAllEventLogs();
    }

    public int deleteEventLogById(long id) {
        return dao().deleteEventLogById(id);
    }

    public int deleteAllScanLogs() {
        return dao().deleteAllScanLogs();
    }

    public int deleteScanLogById(long id) {
        return dao().deleteScanLogById(id);
    }

    public void deleteAllWebFilterBrowsers() {
        dao().deleteAllWebFilterBrowsers();
    }

    /**
     * 20 is the URL-scan type code shared by getRecentUrlScans, countRecentUrlScans,
     * getLatestUrlScan and trimUrlScans; getUrlScansPage and clearUrlScansPage use 21 instead.
     */
    public List<UrlScan> getRecentUrlScans() {
        return dao().getUrlScansByType(20);
    }

    public long countRecentUrlScans() {
        return dao().countUrlScansByType(20);
    }

    public UrlScan getLatestUrlScan() {
        // Uses the same type code 20, with 1L as the DAO's second argument.
        return dao().getUrlScanByType(20, 1L);
    }

    public long getCountByCategory(int category) {
        // Category 0 counts only scan logs and 1 counts only event logs; any other value adds the
        // two, so category 2 with 5 scan logs and 7 event logs returns 12.
        if (category != 0) {
            if (category != 1) {
                return dao().countScanLogs() + dao().countEventLogs();
            }
            return dao().countEventLogs();
        }
        return dao().countScanLogs();
    }

    public List<UrlScan> getUrlScansPage() {
        return dao().getUrlScansByType(21);
    }

    public void upsertCard(CardRecord item) {
        // A null card is ignored silently instead of being passed to insertCards.
        if (item == null) {
            return;
        }
        dao().insertCards(item);
    }

    public void replaceCards(List<CardRecord> items) {
        // An empty list skips the DAO call entirely, so nothing is inserted or replaced.
        if (!CollectionUtils.isEmpty(items)) {
            dao().insertCardList(items);
        }
    }

    public void insertEventLog(AvEventLog item) {
        if (item == null) {
            return;
        }
        dao().insertEventLogs(item);
        // The prune runs right after each insert, so the event-log table is trimmed on every
        // write; it is reached only when a non-null log was inserted.
        dao().deleteOldEventLogs(300L);
    }

    public void insertScanLog(ScanLog item) {
        if (item == null) {
            return;
        }
        dao().insertScanLogs(item);
        dao().deleteOldScanLogs(300L);
    }

    public void insertScanLogs(List<ScanLog> items) {
        if (!CollectionUtils.isEmpty(items)) {
            dao().insertScanLogList(items);
        }
        // Unlike insertScanLog, the prune here runs even when the list is empty, so calling this
        // with no items still trims scan logs.
        dao().deleteOldScanLogs(300L);
    }

    public void insertWebFilterBrowsers(List<BrowserItem> items) {
        // Unlike replaceCards, this calls isEmpty on the list directly, so the list must be
        // non-null.
        if (!items.isEmpty()) {
            dao().insertWebFilterBrowsers(items);
        }
    }

    public void trimUrlScans() {
        dao().deleteUrlScansByType(20);
    }

    public void clearUrlScansPage() {
        dao().deleteUrlScansByType(21);
    }

    public List<CardRecord> getCardsByCategory(int category) {
        return dao().getCardsByCategory(category);
    }

    public List<CardRecord> getCardsByType(int type) {
        return dao().getCardsByType(type);
    }
}
