package data.lists;

/**
 * Reads a book list: a UTF-8 resource with one "title|path" line an item. A path without a
 * leading slash is taken from the jar's root.
 */
public final class BookListReader {

    public static String[] readTitles(String path) {
        return readColumn(path, 0);
    }

    public static String[] readPaths(String path) {
        return readColumn(path, 1);
    }

    private static String[] readColumn(String path, int column) {
        String[] lines = config.parser.SettingsReader.readLines(
                BookListReader.class.getResourceAsStream(path.startsWith("/") ? path : "/" + path));
        String[] result = new String[lines.length];
        for (int i = 0; i < lines.length; i++) {
            int bar = lines[i].indexOf('|');
            // Everything after the first '|' is the path. Without a '|', bar is -1: column 0
            // throws StringIndexOutOfBoundsException and column 1 gives the whole line.
            result[i] = column == 0 ? lines[i].substring(0, bar) : lines[i].substring(bar + 1);
        }
        return result;
    }
}
