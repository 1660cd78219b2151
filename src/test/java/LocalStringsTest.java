import static org.junit.Assert.*;

import org.junit.Test;

public class LocalStringsTest {

    @Test
    public void readsUtf8LinesSplitAtCrlf() {
        // The file starts with a byte order mark and holds 2-, 3- and 4-byte UTF-8.
        LocalStrings strings = new LocalStrings("test", "xx");
        assertEquals("caf\u00e9 \u20ac", strings.get(1));
        assertEquals("\ud834\udd1e", strings.get(2));
        // Only CRLF ends a line, so a lone LF stays inside a string.
        assertEquals("a\nb", strings.get(3));
        assertEquals("", strings.get(0));
        // Past the last line the result is null, not "".
        assertNull(strings.get(4));
    }
}
