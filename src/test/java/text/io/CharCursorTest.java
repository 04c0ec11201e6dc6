/*
 * Checks CharCursor stepping both ways over UTF-8 and windows-1251 text, including the stops at
 * each end and a start inside a character.
 */
package text.io;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class CharCursorTest {
    private static CharCursor cursor(String text, String encoding) throws Exception {
        // A two-byte buffer makes ByteSource read the stream in several pieces; each call resets
        // the shared static text and position.
        ByteSource source = new ByteSource(2, new ByteArrayInputStream(text.getBytes(encoding)));
        return new CharCursor(source, encoding);
    }

    @Test
    public void utf8CharactersOfOneToThreeBytesBothWaysAndAtBothEnds() throws Exception {
        CharCursor cursor = cursor("aЖ€b", "UTF-8");
        // One byte for a, two for Ж, three for €, one for b: 1 + 2 + 3 + 1 = 7.
        assertEquals(7, ByteSource.length);
        assertEquals('\uffff', cursor.previous());
        assertEquals('a', cursor.next());
        assertEquals('Ж', cursor.next());
        assertEquals(3, ByteSource.position);
        assertEquals('€', cursor.next());
        assertEquals('b', cursor.next());
        assertEquals('\uffff', cursor.next());
        assertEquals(7, ByteSource.position);
        assertEquals('b', cursor.previous());
        assertEquals('€', cursor.previous());
        // Going back from 6, previous steps over the continuation bytes at 5 and 4 and stops at
        // the lead byte at 3.
        assertEquals(3, ByteSource.position);
        assertEquals('Ж', cursor.previous());
        assertEquals('a', cursor.previous());
        assertEquals('\uffff', cursor.previous());
        // A position inside a character reads on from the next one.
        ByteSource.position = 2;
        assertEquals('€', cursor.next());
    }

    @Test
    public void singleByteEncodingsTakeOneByteACharacter() throws Exception {
        // In windows-1251 each of the three letters is one byte.
        CharCursor cursor = cursor("Жар", "windows-1251");
        assertEquals(3, ByteSource.length);
        assertEquals('Ж', cursor.next());
        assertEquals(1, ByteSource.position);
        ByteSource.position = 3;
        assertEquals('р', cursor.previous());
        assertEquals('а', cursor.previous());
        assertEquals(1, ByteSource.position);
    }
}
