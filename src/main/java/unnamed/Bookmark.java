/*
 * Plain holder of a file path and three int positions.
 */
package unnamed;

public final class Bookmark {
    public String filePath;
    public int charPos;
    public int pixOffset;
    public int wordPos;

    protected Bookmark() {
    }
}
