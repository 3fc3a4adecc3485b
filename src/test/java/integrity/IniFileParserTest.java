package integrity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IniFileParserTest {

    private static IniFileParser parse(String text) {
        IniFileParser parser = new IniFileParser();
        assertTrue(parser.load(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
        return parser;
    }

    @Test
    public void readsSectionsKeysAndTheCrcLine() {
        IniFileParser parser = parse("[build]\nversion=3.1.0\nnumber=42\n\n<crc:ab12>\n");

        assertEquals("3.1.0", parser.getValue("build", "version"));
        assertEquals("42", parser.getValue("build", "number"));
        assertEquals("ab12", parser.getValue("CRC", "crc"));
        ArrayList<String> keys = new ArrayList<>();
        assertEquals(0, parser.getSubKeys(keys, "build"));
        assertEquals(2, keys.size());
        assertEquals(-1, parser.getSubKeys(keys, "missing"));
    }

    @Test
    public void skipsLinesWithoutKeyOrValue() {
        IniFileParser parser = parse("[sec]\n=novalue\nnokey=\nok=1\n");

        assertEquals(1, parser.getSubKeyCount("sec"));
        assertEquals("1", parser.getValue("sec", "ok"));
    }

    @Test
    public void failsOnNoStream() {
        assertFalse(new IniFileParser().load(null));
    }
}
