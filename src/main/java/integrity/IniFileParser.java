/*
 * Parses an INI-like text stream into a map from section name to a key/value map, which the
 * getters then query, so load must succeed first. Entries under a [name] header run until the
 * first blank line. A line in angle brackets becomes the lone entry of a section named CRC.
 */
package integrity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IniFileParser {

    private static final String TAG = "INIFileParser";



    /**
     * Null before load and after a failed load, so call getSubKeys or getSubKeyCount only after
     * load has returned true.
     */
    private Map<String, Map<String, String>> sections = null;

    public IniFileParser() {
    }

    private ArrayList<String> splitKeyValue(String rawString) {
        ArrayList<String> results = new ArrayList<>();
        results.clear();

        // Splits at the first '=', so "a=b=c" gives key "a" and value "b=c". Returns null when
        // there is no '=' or the '=' is first or last, and trims neither part.
        int sep = rawString.indexOf("=");
        if (sep <= 0 || sep == (rawString.length() - 1)) {
            return null;
        }
        String key = rawString.substring(0, sep);
        String value = rawString.substring(sep + 1);
        results.add(key);
        results.add(value);
        return results;
    }

    private boolean parseStream(InputStream fileStream) {
        boolean isOK = false;

        sections = null;
        sections = new HashMap<>();
        sections.clear();

        if (null == fileStream) {
            return false;
        }
        try {
            InputStreamReader inputReader = new InputStreamReader( fileStream, "UTF-8");
            BufferedReader bufReader = new BufferedReader(inputReader);
            String str;
            while (null != (str = bufReader.readLine())) {
                if (true == str.startsWith("[")) {
                    Map<String, String> items = new HashMap<>();
                    items.clear();
                    // The name is the text between '[' and the first ']', so "[net]" gives "net";
                    // a repeated section name replaces the earlier map.
                    String category = str.substring(1, str.indexOf("]"));
                    String key;
                    ArrayList<String> keyvalue;
                    str = bufReader.readLine();

                    // Lines without a usable '=' are skipped, and a key repeated within a section
                    // keeps its last value.
                    while (str.trim().length() > 0) {
                        keyvalue = splitKeyValue(str);
                        if (null != keyvalue) {
                            for (int i = 0; i < keyvalue.size(); i += 2) {
                                key = keyvalue.get(i);
                                items.put(key, keyvalue.get(i + 1));
                            }
                            keyvalue.clear();
                        }

                        str = bufReader.readLine();
                        if (null == str) {
                            break;
                        }
                    }
                    sections.put(category, items);
                }
                if (null == str) {
                    break;
                }
                // "<sum:1A2B>" gives key "sum" and value "1A2B" under CRC, replacing any earlier
                // angle-bracket line.
                if(true == str.startsWith("<")) {
                    Map<String, String> items = new HashMap<>();
                    items.clear();
                    String key = str.substring(1, str.indexOf(":"));
                    String value = str.substring(str.indexOf(":") + 1, str.indexOf(">"));
                    items.put(key, value);
                    sections.put("CRC", items);
                }
            }//end of while

            bufReader.close();
            inputReader.close();
            isOK = true;

        }
        catch (Exception e) {
            // Any exception fails the whole parse, and load then discards the partly built map.
            isOK = false;
        }
        return isOK;
    }

    public boolean load(InputStream fileStream) {
        boolean isOk = parseStream(fileStream);
        if (!isOk) {
            sections = null;
        }
        return isOk;
    }

    /**
     * Appends the section's key names in HashMap order without clearing subKeys first; returns -1
     * if the section is absent, else 0.
     */
    public int getSubKeys(ArrayList<String> subKeys, String key) {
        if (null == sections.get(key)) {
            return -1;
        }
        for (String subKey : sections.get(key).keySet()) {
            subKeys.add(subKey);
        }
        return 0;
    }

    public int getSubKeyCount(String key) {
        return sections.get(key).size();
    }

    /**
     * Returns the internal map itself, so changes made by a caller affect later lookups.
     */
    public Map<String, Map<String, String>> getSections() {
        return sections;
    }

    public String getValue(String key, String subkey) {
        if (sections != null && sections.get(key) != null) {
            return sections.get(key).get(subkey);
        } else {
            return null;
        }
    }

}
