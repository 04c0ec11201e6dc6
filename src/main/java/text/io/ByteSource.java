package text.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The whole text held in memory, read from a stream once. The bytes and the one read cursor are
 * static and shared: the viewer sets position directly and CharCursor decodes from it.
 */
public final class ByteSource {
    /** The first three bytes of the text, zeros past its end. */
    public static byte[] header = new byte[3];
    /** The read cursor, a byte offset into the text. */
    public static int position;
    /** The text's length in bytes. */
    public static int length;
    /**
     * Package-private so CharCursor can index it directly. Each new ByteSource replaces it for
     * every reader.
     */
    static byte[] data = new byte[0];

    /** Reads the whole stream, bufferSize bytes at a time; a null stream is an empty text. */
    public ByteSource(int bufferSize, InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[bufferSize];
            int count;
            // Short reads are fine, since only the count actually read is copied; the loop ends
            // only at -1.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
        }
        data = out.toByteArray();
        length = data.length;
        position = 0;
        // A fresh array, so a text shorter than three bytes leaves zeros and not bytes of the text
        // before it.
        header = new byte[3];
        // Math.min copies only the bytes there are: a one-byte text fills header[0] alone.
        System.arraycopy(data, 0, header, 0, Math.min(length, header.length));
    }

    /** Whether the pattern occurs at or after position; position is left at the match or the end. */
    public static boolean contains(byte[] pattern) {
        // The loop stops once the pattern can no longer fit. Without a match, position ends at
        // length - pattern.length + 1, e.g. 8 for a 3-byte pattern in 10 bytes. An empty pattern
        // matches at once.
        for (; position + pattern.length <= length; position++) {
            int i = 0;
            while (i < pattern.length && data[position + i] == pattern[i]) {
                i++;
            }
            if (i == pattern.length) {
                return true;
            }
        }
        return false;
    }

    public int available() {
        return length - position;
    }

    public int offset() {
        return position;
    }

    public void close() throws IOException {
        // Only the bytes and length are cleared; position and header keep their values.
        data = new byte[0];
        length = 0;
    }
}
