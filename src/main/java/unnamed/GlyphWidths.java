/*
 * Caches character widths per font so that measuring the same character again avoids asking the
 * font. forFont keeps one instance per Font in two vectors searched linearly, and each instance
 * fills a 256-row table lazily as charWidth is called.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class GlyphWidths {
    private static Vector fonts = new Vector();
    private static Vector fontKeys = new Vector();
    private Font font;
    private byte[][] widthTable;

    /**
     * Index i in fontKeys belongs to index i in fonts, so a key and its instance must always be
     * added together.
     */
    public static GlyphWidths forFont(Font font) {
        for (int i = 0; i < fonts.size(); i++) {
            if (fontKeys.elementAt(i).equals(font)) {
                return (GlyphWidths) fonts.elementAt(i);
            }
        }
        fontKeys.addElement(font);
        GlyphWidths gw = new GlyphWidths(font);
        fonts.addElement(gw);
        return gw;
    }

    private GlyphWidths(Font font) {
        this.font = font;
        widthTable = new byte[256][];
        for (int i = 0; i < 256; i++) {
            widthTable[i] = null;
        }
    }

    public final int charWidth(char ch) {
        // The high byte of the char picks the row and the low byte picks the column. For example,
        // 'A' (0x0041) is row 0, column 0x41. A row is allocated only the first time one of its
        // characters is measured.
        int row = (ch >> 8) & 0xff;
        int col = ch & 0xff;
        if (widthTable[row] == null) {
            widthTable[row] = new byte[256];
            for (int i = 0; i < 256; i++) {
                // -1 marks a slot whose width has not been asked for yet.
                widthTable[row][i] = -1;
            }
        }
        if (widthTable[row][col] == -1) {
            widthTable[row][col] = (byte) font.charWidth(ch);
        }
        return widthTable[row][col];
    }
}
