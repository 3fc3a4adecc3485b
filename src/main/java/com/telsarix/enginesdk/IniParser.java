/*
 * Parses INI-style text into a map from section name to Properties by reusing
 * java.util.Properties.load. The input is read in full as ISO-8859-1. In each section header,
 * spaces, tabs, form feeds, colons and equals signs are backslash-escaped, so load reads "[my
 * section]" as one key instead of splitting it. load then calls the overridden put for each entry.
 * put starts a new Properties when the key is a bracketed header and otherwise adds the entry to
 * the latest section. parseFile and parseFileHead open a file, or its first bytes, and hand the
 * stream to parse.
 */
package com.telsarix.enginesdk;

import android.annotation.TargetApi;
import android.util.Log;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import streamutil.StreamCopier;

class IniParser {
    private static final String TAG = "INIParser";

    public IniParser() {
    }

    /**
     * A new IniSectionReader is created per call because it holds the current section and the
     * result map. Returns null if reading the stream fails with an IOException.
     */
    public HashMap<String, Properties> parse(@NonNull InputStream inputStream) {
        if(inputStream != null) {
            IniParser.IniSectionReader reader = new IniParser.IniSectionReader();
            return reader.loadSections(inputStream);
        } else {
            throw new IllegalArgumentException("reader cannot be null.");
        }
    }

    /**
     * Any failure is printed and rethrown unchanged. The stream is closed in finally whether
     * parsing succeeded or not.
     */
    public HashMap<String, Properties> parseFile(@NonNull String filePath) throws FileNotFoundException {
        if(filePath != null) {
            FileInputStream fis = null;

            try {
                fis = new FileInputStream(filePath);
                return this.parse(fis);
            } catch (Throwable t) {
                t.printStackTrace();
                throw t;
            } finally {
                if(fis != null) {
                    try {
                        fis.close();
                    } catch (IOException ioe) {
                    }
                }

            }
        } else {
            throw  new IllegalArgumentException("path cannot be null.");
        }
    }

    /**
     * Parses only the first byteSize bytes. A single read must return exactly byteSize bytes, or
     * IOException is thrown; for example, asking for 4096 bytes of a 1000-byte file fails. If the
     * cut falls mid-line, the partial last line is parsed as it is.
     */
    public HashMap<String, Properties> parseFileHead(@NonNull String filePath, @IntRange(from=1L) int byteSize) throws IOException {
        if(filePath != null) {
            if (byteSize <= 0) {
                throw new IllegalArgumentException("size must be greater than 0.");
            } else {
                ByteArrayInputStream bis = null;
                FileInputStream fis = null;

                HashMap<String, Properties> ini;
                try {
                    byte[] t1 = new byte[byteSize];
                    fis = new FileInputStream(filePath);
                    int readSize = fis.read(t1, 0, byteSize);
                    if (readSize != byteSize) {
                        throw new IOException("cannot read " + byteSize + " bytes.");
                    }

                    bis = new ByteArrayInputStream(t1);
                    ini = this.parse(bis);
                    return ini;
                } catch (Throwable t) {
                    t.printStackTrace();
                    throw t;
                } finally {
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (IOException ioe) {
                        }
                    }

                    if(fis != null) {
                        try {
                            fis.close();
                        } catch (IOException ioe) {
                        }
                    }

                }

            }
        } else {
            throw new IllegalArgumentException("path cannot be null.");
        }
    }

    /**
     * Logs each section and then its key/value pairs at debug level, in the HashMap's unspecified
     * order. A null map throws IllegalArgumentException.
     */
    @TargetApi(9)
    public void dump(@NonNull HashMap<String, Properties> ini) {
        if(ini != null) {
            Iterator sections = ini.keySet().iterator();

            while(sections.hasNext()) {
                String section = (String)sections.next();
                Log.d("INIParser", "section: " + section);
                Set k = ini.get(section).stringPropertyNames();
                Iterator keys = k.iterator();

                while(keys.hasNext()) {
                    String key = (String)keys.next();
                    Log.d("INIParser", "k: " + key + ", v: " + ((Properties)ini.get(section)).getProperty(key));
                }
            }

        } else {
            throw new IllegalArgumentException("ini Cannot be null.");
        }
    }

    /**
     * Extends Properties only so that load calls the overridden put. Because put never calls
     * super, this object's own table stays empty and all entries go into the maps below.
     */
    private class IniSectionReader extends Properties {
        /**
         * Current section. It is null until the first header, so entries that appear before any
         * header are dropped.
         */
        private Properties cp;
        private HashMap<String, Properties> ret;
        private final String SECTION_OPEN;
        private final String SECTION_CLOSE;
        private final String COMMENT_PREFIX;

        private IniSectionReader() {
            this.cp = null;
            this.ret = new HashMap<>();
            this.SECTION_OPEN = "[";
            this.SECTION_CLOSE = "]";
            this.COMMENT_PREFIX = ";";
        }

        /**
         * Cuts at the first ';' anywhere in the string, not only at line start, then trims.
         * Example: value "on ; note" becomes "on" and "x;y" becomes "x". A leading ';' gives an
         * empty string.
         */
        private String stripComment(String str) {
            String ret = str;
            int comment;
            if((comment = str.indexOf(";")) > 0) {
                ret = str.substring(0, comment);
            } else if(comment == 0) {
                ret = "";
            }

            return ret.trim();
        }

        /**
         * On IOException the result field is set to null and null is returned.
         */
        HashMap<String, Properties> loadSections(InputStream in) {
            try {
                this.load(this.escapeHeaders(in));
                return this.ret;
            } catch (IOException e) {
                e.printStackTrace();
                this.ret = null;
                return null;
            }
        }

        private InputStream escapeHeaders(InputStream in) throws IOException {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            StreamCopier.copy(in, buf);
            // The -1 limit keeps trailing empty strings, so rejoining with '\n' restores the same
            // number of lines, including a final newline.
            String[] lines = buf.toString("ISO-8859-1").split("\n", -1);
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i < lines.length; i++) {
                String line = lines[i];
                String s = this.stripComment(line);
                int open = line.indexOf(this.SECTION_OPEN);
                int close = line.indexOf(this.SECTION_CLOSE, open + 1);
                // The header test uses the trimmed, comment-free text, but the indices come from
                // the raw line. Example: "[a b] ; x" passes the test, with open 0 and close 4.
                if(s.startsWith(this.SECTION_OPEN) && s.endsWith(this.SECTION_CLOSE) && close > open) {
                    // Backslash-escapes the listed characters between the opening bracket and the
                    // closing one. Properties.load would otherwise end the key at them. Example:
                    // "[a b]" becomes "[a\ b]", which load reads back as key "[a b]" with an empty
                    // value.
                    line = line.substring(0, open) + line.substring(open, close).replaceAll("([ \\t\\f:=])", "\\\\$1") + line.substring(close);
                }
                if(i > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
            // ISO-8859-1 maps every byte to a char and back unchanged, and it is the encoding
            // Properties.load(InputStream) decodes with.
            return new ByteArrayInputStream(sb.toString().getBytes("ISO-8859-1"));
        }

        // Called by Properties.load for every entry; sorts entries into sections.
        @Override
        @TargetApi(9)
        public synchronized Object put(Object key, Object value) {
            // Comment stripping runs again on each key and value. Example: the line "; note" is
            // loaded as key ";" and value "note", and its key strips to empty, so it is dropped.
            String k = this.stripComment((String)key);
            String v = this.stripComment((String)value);
            if(!k.startsWith(this.SECTION_OPEN) || !k.endsWith(this.SECTION_CLOSE)) {
                // Entries with an empty key or an empty value are not stored, so "key=" leaves no
                // trace.
                if(!k.isEmpty()) {
                    if(!v.isEmpty()) {
                        if(this.cp != null) {
                            this.cp.put(k, v);
                        }
                    }
                }
            } else {
                // The section name is the text inside the brackets, trimmed. A repeated header
                // replaces the earlier section with a new empty Properties, so entries from the
                // earlier section are lost from the result.
                k = k.substring(1, k.length() - 1).trim();
                this.cp = new Properties();
                this.ret.put(k, this.cp);
            }

            // Always returns null, never a previous value.
            return null;
        }
    }
}
