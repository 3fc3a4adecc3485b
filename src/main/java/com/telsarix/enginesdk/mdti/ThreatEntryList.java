/*
 * Holds a process-wide list of hash and label entries, where each entry's position is its index.
 * addEntry appends in order, and clearEntries restarts the numbering at 0.
 */
package com.telsarix.enginesdk.mdti;

import com.telsarix.enginesdk.SymbolIndex;

import java.util.ArrayList;

/**
 * A shared, index-addressed table of hash and label pairs. ThreatAppInfo.permissions holds indices
 * into this table.
 */
public class ThreatEntryList {

    static final ArrayList<Entry> ENTRIES = new ArrayList<>();

    @SymbolIndex.IndexAnnotation(index = 158)
    public static boolean addEntry(long hash, String label) {
        Entry entry = new Entry(hash, label);
        return ENTRIES.add(entry);
    }

    @SymbolIndex.IndexAnnotation(index = 159)
    public static void clearEntries(){
        ENTRIES.clear();
    }

    /**
     * Both lookups return an empty string for an index outside the list, such as -1 or size(). The
     * hash is printed without padding, so 255 gives "ff".
     */
    static String getHashHex(int index) {
        if (index >= ENTRIES.size() || index < 0) return "";
        return Long.toHexString(ENTRIES.get(index).hash);
    }

    static String getLabel(int index) {
        if (index >= ENTRIES.size() || index < 0) return "";
        return ENTRIES.get(index).label;
    }

    static class Entry {
        long hash;
        String label;
        Entry(long hash, String label) {
            this.hash = hash;
            this.label = label;
        }
    }
}
