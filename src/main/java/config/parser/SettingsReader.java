package config.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import unnamed.Ui;

/**
 * Reads the program's settings: its name from name.ini and its colours from skin.ini.
 */
public final class SettingsReader {

    /** The first line of the stream, read as UTF-8; null when the stream is null or unreadable. */
    public static String readName(InputStream in) {
        String[] lines = readLines(in);
        // Lines come back trimmed and without blanks, so this is the first non-blank line; an
        // empty or missing stream gives null.
        return lines.length > 0 ? lines[0] : null;
    }

    /**
     * Sets Ui's colours and brightness from the "name=value" lines of a resource: colours in hex,
     * brightness in decimal. A missing file or line leaves Ui's values.
     */
    public static void loadSkin(String path) {
        // A missing resource gives a null stream and so no lines, leaving every Ui value as it
        // was.
        String[] lines = readLines(SettingsReader.class.getResourceAsStream(path));
        try {
            for (int i = 0; i < lines.length; i++) {
                int eq = lines[i].indexOf('=');
                // Lines without '=' are passed over, so comments and headers in the file need no
                // other marker.
                if (eq < 0) {
                    continue;
                }
                String key = lines[i].substring(0, eq).trim();
                String value = lines[i].substring(eq + 1).trim();
                // Brightness is checked before the hex parse because it is decimal and may be
                // negative, e.g. -24.
                if (key.equals("brightness")) {
                    Ui.brightness = Integer.parseInt(value);
                    continue;
                }
                // Every value except brightness is parsed as hex before its key is looked at, so
                // an unknown key with a non-hex value still throws. Parsing as long lets
                // eight-digit colours with the top bit set fit: "d0419f62" becomes 3494961506, and
                // the int cast gives the same bits as 0xd0419f62.
                int color = (int) Long.parseLong(value, 16);
                if (key.equals("gradientTop")) {
                    Ui.gradientTop = color;
                } else if (key.equals("gradientBottom")) {
                    Ui.gradientBottom = color;
                } else if (key.equals("colorAccent")) {
                    Ui.colorAccent = color;
                } else if (key.equals("colorMuted")) {
                    Ui.colorMuted = color;
                } else if (key.equals("colorText")) {
                    Ui.colorText = color;
                } else if (key.equals("colorClock")) {
                    Ui.colorClock = color;
                } else if (key.equals("colorDisabled")) {
                    Ui.colorDisabled = color;
                } else if (key.equals("colorDark")) {
                    Ui.colorDark = color;
                }
            }
        } catch (NumberFormatException e) {
            // A bad value ends the loop: lines before it have already set their values, lines
            // after it are never read.
            e.printStackTrace();
        }
    }

    /**
     * The non-empty lines of a UTF-8 stream, without line ends; none when the stream is null or
     * unreadable.
     */
    public static String[] readLines(InputStream in) {
        Vector lines = new Vector();
        if (in != null) {
            try {
                InputStreamReader reader = new InputStreamReader(in, "UTF-8");
                StringBuffer line = new StringBuffer();
                int c;
                do {
                    c = reader.read();
                    // End of stream also closes the last line, so a file without a final newline
                    // loses nothing.
                    if (c == -1 || c == '\n') {
                        String text = line.toString().trim();
                        if (text.length() > 0) {
                            lines.addElement(text);
                        }
                        line.setLength(0);
                    } else if (c != '\r') {
                        line.append((char) c);
                    }
                } while (c != -1);
                reader.close();
            } catch (IOException e) {
                // A read error discards any lines already collected, so callers get either all
                // lines or none.
                lines.removeAllElements();
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
