package text.io;

import java.io.UnsupportedEncodingException;

public final class Utf8Codec {
    /** The string's bytes in the named encoding. */
    public static byte[] encode(String text, String encoding) throws UnsupportedEncodingException {
        // Any named encoding works, not only UTF-8; an unknown name throws
        // UnsupportedEncodingException.
        return text.getBytes(encoding);
    }
}
