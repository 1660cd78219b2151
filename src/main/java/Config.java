import java.io.InputStream;
import java.util.Hashtable;

/**
 * The game's settings, read once from the resource config.txt: one name=value a line.
 */
public final class Config {

    private Hashtable values = new Hashtable();

    public Config() {
        StringBuffer read = new StringBuffer();
        try {
            InputStream in = getClass().getResourceAsStream("/config.txt");
            int c;
            // Each byte becomes one char, so the file is read as single-byte text and a multi-byte
            // character turns into several chars.
            while((c = in.read()) != -1) {
                read.append((char) c);
            }
            in.close();
        } catch(Exception e) {
            // A missing resource fails here and is only printed; the text stays empty, so every
            // get returns "".
            System.out.println("Unable to read config.txt: " + e);
        }
        String text = read.toString();
        int start = 0;
        while(start < text.length()) {
            int end = text.indexOf('\n', start);
            if(end < 0) {
                end = text.length();
            }
            // trim also drops the \r that CRLF line ends leave.
            String line = text.substring(start, end).trim();
            int equals = line.indexOf('=');
            // A line with no '=' or an empty name is skipped; a repeated name keeps its last
            // value.
            if(equals > 0) {
                values.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
            }
            start = end + 1;
        }
    }

    /**
     * Returns the value of a setting, or "" for a name the file lacks.
     */
    public final String get(String name) {
        String value = (String) values.get(name);
        return value == null ? "" : value;
    }
}
