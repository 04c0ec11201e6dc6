package text.io;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Decodes the characters of the ByteSource text at its shared position, forwards and backwards.
 * In UTF-8 a character takes one to three bytes; any other encoding takes one byte a character.
 */
public final class CharCursor {
    /**
     * The name is compared exactly, so any other spelling of UTF-8 is decoded one byte a character
     * through the table.
     */
    private final boolean utf8;
    /** The 256 characters of a single-byte encoding, by byte value. */
    private char[] table;

    public CharCursor(ByteSource source, String encoding) throws UnsupportedEncodingException {
        utf8 = encoding.equals("UTF-8");
        if (!utf8) {
            // Decoding all 256 byte values at once gives a lookup by byte value, so no String is
            // built per character.
            byte[] all = new byte[256];
            for (int i = 0; i < all.length; i++) {
                all[i] = (byte) i;
            }
            // An unknown encoding name throws UnsupportedEncodingException here, before any text
            // is read.
            table = new String(all, encoding).toCharArray();
        }
    }

    /**
     * The character at position, moving past it; '\uffff' at the end. In UTF-8 the bytes of a
     * character cut at position are passed over.
     */
    public char next() throws IOException {
        int start = ByteSource.position;
        // Continuation bytes are skipped, so a position inside a character reads on from the next
        // one. In "aЖ€b", position 2 is inside Ж and next() gives €.
        while (utf8 && start >= 0 && start < ByteSource.length && isContinuation(start)) {
            start++;
        }
        // A negative position is reported as the end, the same as one past the text.
        if (start < 0 || start >= ByteSource.length) {
            return '\uffff';
        }
        int end = start + 1;
        if (utf8) {
            int lead = ByteSource.data[start] & 0xff;
            // A lead from 0xe0 up takes three bytes, from 0xc0 up two, anything lower one. Leads
            // from 0xf0 up are taken as three bytes too.
            int last = lead >= 0xe0 ? start + 3 : lead >= 0xc0 ? start + 2 : end;
            // The character ends early at a byte that is not a continuation or at the end of the
            // text, so a cut-off character never reads into the next one.
            while (end < last && end < ByteSource.length && isContinuation(end)) {
                end++;
            }
        }
        ByteSource.position = end;
        return decode(start, end);
    }

    /** Moves back over one character and returns it; '\uffff' at the start. */
    public char previous() throws IOException {
        int end = ByteSource.position;
        if (end <= 0 || end > ByteSource.length) {
            return '\uffff';
        }
        int start = end - 1;
        if (utf8) {
            // Walks back over at most two continuation bytes. After € in "aЖ€b", end is 6 and
            // start stops at 3, the lead byte.
            while (start > 0 && start > end - 3 && isContinuation(start)) {
                start--;
            }
        }
        ByteSource.position = start;
        return decode(start, end);
    }

    private static boolean isContinuation(int index) {
        // Continuation bytes have the form 10xxxxxx.
        return (ByteSource.data[index] & 0xc0) == 0x80;
    }

    private char decode(int start, int end) {
        int lead = ByteSource.data[start] & 0xff;
        if (!utf8) {
            // lead is the unsigned byte value, so bytes 0x80 to 0xff index the upper half of the
            // table.
            return table[lead];
        }
        if (lead < 0x80) {
            return (char) lead;
        }
        if (lead < 0xc0) {
            // A lone continuation byte decodes as U+FFFD.
            return '\ufffd';
        }
        // Three-byte leads keep 4 bits and two-byte leads keep 5. Ж is D0 96: 0x10 << 6 | 0x16 =
        // 0x416. € is E2 82 AC: ((0x2 << 6 | 0x02) << 6) | 0x2c = 0x20ac.
        int c = lead & (lead >= 0xe0 ? 0x0f : 0x1f);
        for (int i = start + 1; i < end; i++) {
            c = (c << 6) | (ByteSource.data[i] & 0x3f);
        }
        // At most 4 + 6 + 6 = 16 bits, so the cast to char loses nothing.
        return (char) c;
    }
}
