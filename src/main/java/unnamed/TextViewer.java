/*
 * Shows a text stream on a full-screen canvas as a window of lines wrapped to the screen width,
 * with inline markup for colours and images. show starts a LoadTask thread, and openStream passes
 * the stream to open, which picks an encoding, wraps a ByteSource in a CharCursor and fills the
 * window. readLineForward and readLineBackward break the text at the width limit; scrollUp and
 * scrollDown shift the window one row at a time and keep per-row byte offsets. Key and pointer
 * handlers either jump whole pages or set flags that the worker thread, started in the
 * constructor, turns into scroll steps. The read position is the static ByteSource.position, so
 * each operation sets it before it reads.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import text.io.ByteSource;
import text.io.CharCursor;
import text.io.Utf8Codec;

public final class TextViewer extends Canvas implements Runnable {

    private Displayable returnTo;
    private ByteSource reader = null;
    private CharCursor charCursor = null;
    /**
     * Static, so every viewer uses the same buffer size for its ByteSource.
     */
    private static int bufferSize = 2048;
    private String encoding = null;
    /**
     * Offset of the first visible row (lineOffsets[0]); saved in bookmarks and used as the restart
     * point when the layout changes.
     */
    private int position;
    /**
     * Offset just past the last visible row (lineOffsets[lineCount]); scrolling and paging down
     * only happen while it is below ByteSource.length.
     */
    private int endPosition;
    /**
     * Kept in 1..6 by the '3' and '9' keys; applyFont maps it to a font, and it is stored with the
     * bookmark.
     */
    private int fontIndex = 1;
    /**
     * pointerDragged moves this toward the current y in 2-pixel steps, one scroll step per move.
     */
    private int lastPointerY;
    /**
     * Vertical shift added to every row in paint. scrollUp raises it from 0 toward the font height
     * and scrollDown lowers it back, and a whole row shifts when either limit is passed.
     */
    private int pixelOffset;
    private boolean autoScroll;
    /**
     * Kept in 0..25. Autoscroll sleeps 20 * scrollSpeed ms before each step, so a larger value
     * scrolls more slowly.
     */
    private int scrollSpeed;
    private boolean running = true;
    /**
     * Set while UP or DOWN is held and cleared in keyReleased; the run loop scrolls one step per
     * pass while set.
     */
    private boolean scrollingUp;
    private boolean scrollingDown;
    private String title;
    /**
     * Number of text rows that fit between the top and bottom bars.
     */
    private int lineCount;
    private int width;
    private int height;
    private Font font;
    private int lineHeight;
    private GlyphWidths textMeasurer;
    private String[] lines;
    /**
     * One more entry than lines: entry i is the offset where row i starts, and the last entry is
     * the offset after the final row.
     */
    private int[] lineOffsets;
    private boolean trimWords = true;
    private Image background;
    /**
     * reflow does nothing unless this is set; the constructor and relayout set it.
     */
    private boolean layoutPending;
    private int marginTop;
    private int marginBottom;
    private int lineColor = 0x80;
    private int fontCount = 6;
    private boolean imagesVisible = true;
    private Thread worker;

    public TextViewer(final Image backdrop) {
        setFullScreenMode(true);
        width = getWidth();
        height = getHeight();
        worker = new Thread(this);
        scrollSpeed = 2;
        background = backdrop;

        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        lineHeight = font.getHeight();
        textMeasurer = GlyphWidths.forFont(font);

        // Each row takes its font height plus a one-pixel gap, and one row is dropped. Example:
        // height 320, bar height 20, font height 15 gives (320 - 40) / 16 - 1 = 17 - 1 = 16 rows.
        lineCount = (height - 2 * Ui.getBarHeight()) / (font.getHeight() + 1) - 1;
        lines = new String[lineCount];
        lineOffsets = new int[lineCount + 1];
        reader = null;
        charCursor = null;
        layoutPending = true;

        // No reader exists yet, so this only sets the margins, sizes the row arrays and repaints.
        reflow(false);
        worker.start();
    }

    /**
     * Called when font metrics change after font selection.
     * Updates internal geometry caches before redraw.
     */
    private void relayout() {
        lineHeight = font.getHeight();
        textMeasurer = GlyphWidths.forFont(font);
        lineCount = (height - 2 * Ui.getBarHeight()) / (font.getHeight() + 1) - 1;
        lines = new String[lineCount];
        lineOffsets = new int[lineCount + 1];
        // Without this flag, the reflow call below would skip the rebuild for the new font.
        layoutPending = true;
        reflow(false);
    }

    /**
     * Reflows visible lines for the current viewport when a layout is pending.
     * The text is re-read from the current position so the new font metrics
     * are applied without reopening.
     */
    private void reflow(final boolean keepPending)
    {
        if (layoutPending) {
            layoutPending = false;
            if (!layoutPending) {
                marginTop = Ui.getBarHeight();
                marginBottom = Ui.getBarHeight();
            } else {
                marginBottom = 0;
                marginTop = 0;
            }
            // Recomputed from the current font, so the row count always matches the font that
            // paint will use.
            lineCount = (height - 2 * Ui.getBarHeight()) / (font.getHeight() + 1) - 1;
            lines = new String[lineCount];
            lineOffsets = new int[lineCount + 1];
            if (reader != null) {
                try {
                    // Points the read position back at the first visible row, so the same text is
                    // wrapped again with the new metrics. Any exception is dropped, which leaves
                    // the rows that were not filled null; paint skips null rows.
                    ByteSource.position = position;
                    fillLines(trimWords);
                } catch (Exception ex) {
                }
            }
            repaint();
        }
    }

    /**
     * Opens a stream in the viewer and shows it on success.
     * When no encoding is given, it is detected from a UTF-8 BOM or the text itself.
     */
    private boolean open(final InputStream file, String newEncoding, final boolean trim) {
        // Every row and offset is cleared first, so a failed open leaves an empty window and no
        // text from the previous stream.
        for (int i = 0; i < lineCount; i++) {
            lineOffsets[i] = 0;
            lines[i] = null;
        }
        lineOffsets[lineCount] = 0;

        if (reader != null) {
            reader = null;
        }

        try {
            reader = new ByteSource(bufferSize, file);

            if (newEncoding == null) {
                // Windows-1251 is the default. The three header bytes of a UTF-8 byte order mark,
                // Russian vowels found as UTF-8 sequences, or a title ending in "class" switch it
                // to UTF-8.
                encoding = "windows-1251";

                if (ByteSource.header[0] == -17 && ByteSource.header[1] == -69 && ByteSource.header[2] == -65) {
                    encoding = "UTF-8";
                } else {
                    // The non-short-circuit | runs both checks. title must already be set, which
                    // show does before starting the loader; a null title ends in the catch and a
                    // false result.
                    if (looksLikeRussian() | title.endsWith("class")) {
                        encoding = "UTF-8";
                    }
                }
                newEncoding = encoding;
            }
            encoding = newEncoding;
            charCursor = new CharCursor(reader, newEncoding);
            // A negative position is clamped to 0. Any other kept position means reading resumes
            // on the previous page, not at the start.
            if (position < 0) {
                position = 0;
            }
            ByteSource.position = position;
            // With a null stream no rows are read, but the viewer is still made current.
            if (file != null) {
                fillLines(trimWords);
                repaint();
            }
            // The viewer is shown only after setup succeeds. Any exception prints its trace and
            // returns false, and the current screen stays as it was.
            Main.midlet.dsp.setCurrent(this);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * True if the stream contains UTF-8 encoded Russian vowels, false if not.
     */
    private boolean looksLikeRussian() {
        if (reader.available() <= 0) {
            return false;
        }

        // The result is true if the UTF-8 encoding of any one of these vowels occurs in the
        // stream.
        String rusLetters = "АЕИЙОУЭЮЯаеийоуэюя";
        int result = 0;
        for (int i = 0; i < rusLetters.length(); i++) {
            try {
                byte[] ch = Utf8Codec.encode("" + rusLetters.charAt(i), "UTF-8");
                result += ByteSource.contains(ch) ? 1 : 0;
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
            // The search moves the shared read position, so it is reset to 0 each time and also
            // left at 0 for open.
            ByteSource.position = 0; // rewind after each search
        }
        return result != 0;
    }

    /**
     * Show is called from external code with a path to open.
     * It spawns a loader thread that reads the file.
     */
    public final void show(final String path, final Displayable onReturn, final String title) {
        // Both fields are set before the loader thread starts, because open reads title while
        // detecting the encoding and goBack later uses returnTo.
        returnTo = onReturn;
        this.title = title;
        Thread loader = new Thread(new LoadTask(this, path));
        loader.start();
    }

    private void goBack() {
        // Clearing running ends the worker loop after its current pass.
        running = false;
        // These three values are what the '0' key restores through BookmarkStore.getBookmark.
        BookmarkStore.setBookmark(title, position, endPosition, fontIndex);
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            reader = null;
        }
        if (returnTo != null) {
            Main.midlet.dsp.setCurrent(returnTo);
            returnTo = null;
        } else {
            Main.midlet.dsp.setCurrent(new Menu(background));
        }
    }

    /**
     * Reads the next logical line (or a word-trimmed chunk) using a lookahead
     * cursor. If needed, it rewinds the ByteSource position after reading.
     */
    private String readLineForward(final boolean trim) {
        String line = "";
        boolean wt = trim;
        int max = width - 7;
        // Stays -1 until a space is read. After that it counts the characters that follow the most
        // recent space.
        int wordlength = -1;
        int move = 0;
        int drawnWidth = 0;
        try {
            if (reader != null && reader.available() > 0) {
                char ch;
                for (;;) {
                    ch = charCursor.next();
                    if (ch != '\uffff' && ch != '\r') {
                        line += ch;
                        drawnWidth += textMeasurer.charWidth(ch);
                    }
                    if (ch == '\uffff' || ch == '\n') {
                        wt = false;
                        break;
                    }
                    if (ch == ' ') {
                        wordlength = 0;
                    } else {
                        if (wordlength >= 0) {
                            wordlength++;
                        }
                    }

                    if (drawnWidth < max) {
                        continue;
                    } else {
                        break;
                    }
                }
                // With trimming on and a space seen, the partial last word is given back. Example:
                // the limit is reached on "hello wor", wordlength is 3, so the row becomes "hello
                // " and the cursor steps back 3 characters. Without trimming, only the overflowing
                // character is given back, and only if it is not a space.
                if (wt && wordlength >= 0) {
                    move += wordlength;
                } else {
                    if (drawnWidth > max && ch != ' ') {
                        move++;
                    }
                }
                if (move > 0) {
                    line = line.substring(0, line.length() - move);
                    // UTF-8 characters vary in byte length, so the cursor steps back one character
                    // at a time. Other encodings are treated as one byte per character, so the
                    // position is moved back by move bytes.
                    if (encoding.compareTo("UTF-8") == 0) {
                        for (int i = 0; i < move; i++) {
                            charCursor.previous();
                        }
                    } else {
                        ByteSource.position = reader.offset() - move;
                    }
                }
            } else {
                // Null means no reader or no bytes left; fillLines stores it and paint leaves that
                // row blank.
                return null;
            }
        } catch (IOException ex) {
            return null;
        }
        return line;
    }

    /**
     * Reads the previous logical line by scanning backwards and optionally
     * trimming at word boundaries.
     */
    private String readLineBackward(final boolean trim) {
        String line = "";
        boolean wt = trim;
        int max = width - 7;
        int wordlength = -1;
        int move = 0;
        char ch;
        int drawnWidth = 0;
        try {
            // At offset 0 there is nothing before the cursor, so the result is null.
            if (reader != null && reader.offset() > 0) {
                for (;;) {
                    ch = charCursor.previous();
                    if (ch != '\uffff' && ch != '\r') {
                        line = ch + line;
                        drawnWidth += textMeasurer.charWidth(ch);
                    }

                    // A newline that is the first character read ends the row above, so it is
                    // kept. Any later newline marks the start of this row and stops the scan.
                    if (ch == '\uffff' || ch == '\n' && line.length() > 1) {
                        wt = false;
                        break;
                    }

                    if (ch == ' ') {
                        // Counting starts at 1 so the space is included and is dropped together
                        // with the partial word in front of it.
                        wordlength = 1;
                    } else if (ch == '\n') {
                        wordlength = 0;
                    } else if (wordlength >= 0) {
                        wordlength++;
                    }

                    if (!(drawnWidth < max)) {
                        break;
                    }
                }
                // Example: reading backward "g", "f", "e", "d", " ", "c" reaches the limit with
                // line "c defg" and wordlength 2, so "c " is dropped and the cursor moves forward
                // 2 characters. If the scan stopped at a newline instead, only that leading
                // newline is removed.
                if (wt && wordlength >= 0 && line.length() > wordlength) {
                    move += wordlength;
                } else {
                    if (drawnWidth > max && ch != ' ' || (ch == '\n' && line.length() > 1)) {
                        move++;
                    }
                }
                if (move > 0) {
                    line = line.substring(move, line.length());
                    if (encoding.compareTo("UTF-8") == 0) {
                        for (int i = 0; i < move; i++) {
                            charCursor.next();
                        }
                    } else {
                        ByteSource.position = reader.offset() + move;
                    }
                }
            } else {
                return null;
            }
        } catch (IOException ex) {
            return null;
        }
        return line;
    }

    /**
     * Reads lineCount rows from wherever the read position currently is and records each row's
     * start offset before reading it. reader must be non-null, because offset() is called on it
     * directly.
     */
    private void fillLines(final boolean trim) {
        for (int i = 0; i < lineCount; i++) {
            lineOffsets[i] = reader.offset();
            lines[i] = readLineForward(trim);
        }
        lineOffsets[lineCount] = reader.offset();
        position = lineOffsets[0];
        endPosition = lineOffsets[lineCount];
    }

    private synchronized void scrollUp() {
        if (position > 0) {
            // Each call shifts the page 2 pixels down. A row is only pulled in once the shift
            // reaches a full font height, so a 15-pixel font needs 8 calls.
            pixelOffset += 2;
        }

        if (pixelOffset < font.getHeight()) {
            return;
        } else if (pixelOffset >= font.getHeight()) {
            pixelOffset = 0; //scroll per 1 line
        }
        if (position > 0) {
            // Reading backward from the first row's offset gives the row just above the page.
            ByteSource.position = position;
            // The row that was second-to-last becomes the new end. The last row is dropped as
            // every row moves down one slot.
            endPosition = lineOffsets[lineCount] = lineOffsets[lineCount - 1];
            for (int i = lineCount - 1; i > 0; i--) {
                lines[i] = lines[i - 1];
                lineOffsets[i] = lineOffsets[i - 1];
            }
            lines[0] = readLineBackward(trimWords);
            position = lineOffsets[0] = reader.offset();
            // The read position is restored to the page end, because scrollDown and pageDown read
            // forward from there.
            ByteSource.position = endPosition;
        }
    }

    private synchronized void scrollDown() {
        if (endPosition < ByteSource.length) {
            // Pixel steps mirror scrollUp. From the initial 0, the first call already drops to -2
            // and shifts a whole row at once, then resets the shift to a font height.
            pixelOffset -= 2;
        }
        if (pixelOffset > 0) {
            return;
        } else if (pixelOffset <= 0) {
            pixelOffset = font.getHeight(); //scroll per 1 line
        }
        if (endPosition < ByteSource.length) {
            position = lineOffsets[1];
            for (int i = 0; i < lineCount - 1; i++) {
                lines[i] = lines[i + 1];
                lineOffsets[i] = lineOffsets[i + 1];
            }
            lineOffsets[lineCount - 1] = lineOffsets[lineCount];
            // The new bottom row is read from the current read position, which scrollUp, fillLines
            // and this method all leave at endPosition.
            lines[lineCount - 1] = readLineForward(trimWords);
            lineOffsets[lineCount] = endPosition = reader.offset();
        }
    }

    private void pageUp() {
        try {
            // Steps back lineCount untrimmed rows from the top of the page, then fills a full page
            // forward from where that ends. Errors leave the page as it was.
            ByteSource.position = position;
            for (int i = 0; i < lineCount; i++) {
                readLineBackward(false);
            }
            fillLines(trimWords);
        } catch (Exception ex) {
        }
    }

    private void pageDown() {
        try {
            if (endPosition < ByteSource.length) {
                // The read position already sits at endPosition after the last fill or scroll, so
                // filling again shows the next page.
                fillLines(trimWords);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Paints the canvas with background, margins, parsed text lines and progress bar.
     */
    protected final void paint(final Graphics gfx) {
        // Anchor 3 is HCENTER | VCENTER, which centres the background on the screen.
        gfx.drawImage(background, width / 2, height / 2, 3);
        gfx.setColor(Ui.colorDisabled);
        gfx.setFont(font);
        for (int i = 0; i < lineCount; i++) {
            if (lines[i] != null) {
                try {
                    String line = lines[i]; //draw line chunk by chunk. "chunk" is a part of a line. A chunk may be text or control  [a simple embedded markup system]
                    // Rows are lineHeight + 1 pixels apart, matching the row-count formula.
                    // Example: marginTop 20, lineHeight 15, no shift and i = 2 give 20 + 2 + 0 + 2
                    // + 30 = 54.
                    int pixelY = marginTop + 2 + pixelOffset + i + i * lineHeight;
                    int offsetX = 2;
                    String[] setofwords;
                    // Splits the row on spaces, so runs of spaces collapse and each word is drawn
                    // separately after its markup is checked.
                    Vector h = new Vector();
                    int lastindex = 0;
                    int length = line.length();
                    String chunk = "";
                    for (int j = 0; j < length; j++) {
                        char c = line.charAt(j);
                        if (c != ' ') {
                            chunk = chunk + c;
                        } else {
                            if (chunk.length() > 0) {
                                h.addElement(chunk);
                                chunk = "";
                            }
                        }
                    }
                    if (chunk.length() > 0) {
                        h.addElement(chunk);
                    }

                    setofwords = new String[h.size()];
                    h.copyInto(setofwords);
                    for (int j = 0; j < setofwords.length; j++) {
                        String id = setofwords[j].toLowerCase();
                        // A word starting with "img" draws the image named by the rest of the word
                        // (already lower-cased), centred at the top of the row with anchor 17, and
                        // frames it. It is not drawn as text.
                        if (id.startsWith("img")) {
                            if (imagesVisible) {
                                Image image = TextViewer.loadImage(id.substring(3).trim());
                                gfx.drawImage(image, width / 2, pixelY, 17);
                                gfx.drawRect(width / 2 - image.getWidth() / 2, pixelY, image.getWidth(), image.getHeight());
                            }
                        } else if (id.startsWith("#")) {
                            String colorname = id.substring(1).toLowerCase();
                            if (colorname.equals("yellow")) {
                                gfx.setColor(255, 255, 0);
                            } else if (colorname.equals("def")) {
                                gfx.setColor(Ui.colorDisabled);
                            } else if (colorname.equals("pink")) {
                                gfx.setColor(255, 192, 203);
                            } else if (colorname.equals("orange")) {
                                gfx.setColor(255, 165, 0);
                            } else if (colorname.equals("gold")) {
                                gfx.setColor(255, 215, 0);
                            } else if (colorname.equals("lime")) {
                                gfx.setColor(0, 255, 0);
                            } else if (colorname.equals("red")) {
                                gfx.setColor(255, 0, 0);
                            } else if (colorname.equals("green")) {
                                gfx.setColor(0, 128, 0);
                            } else if (colorname.equals("blue")) {
                                gfx.setColor(0, 0, 255);
                            } else if (colorname.equals("black")) {
                                gfx.setColor(0, 0, 0);
                            } else if (colorname.equals("white")) {
                                gfx.setColor(255, 255, 255);
                            } else if (colorname.equals("purple")) {
                                gfx.setColor(128, 0, 128);
                            } else if (colorname.equals("maroon")) {
                                gfx.setColor(128, 0, 0);
                            } else if (colorname.equals("0")) {
                                gfx.setColor(0, 0, 0);
                            } else if (colorname.length() == 6) {
                                int integer = Integer.parseInt(colorname, 16);
                                gfx.setColor(integer);
                            }
                        } else {
                            // Each word advances by its width plus one space, so the spacing stays
                            // even however many spaces were in the source.
                            int w = font.stringWidth(setofwords[j] + " ");
                            gfx.drawString(setofwords[j].replace('\n', ' '), offsetX + lastindex, pixelY, 20);
                            lastindex += w;
                        }
                    }
                } catch (Exception ex) {
                    // Fallback: the whole row is drawn plainly at the same y, on top of anything
                    // already drawn for it.
                    gfx.drawString(lines[i], 2, marginTop + pixelOffset + 2 + i + i * lineHeight, 20);
                }
            }
        }

        gfx.setColor(lineColor);
        int height2 = height - marginTop - marginBottom; // height for lines
        int top = 0;
        try {
            // Progress line on the right edge, from the page start to the page end scaled to the
            // stream length. Example: drawing height 280, marginTop 20, position 500 of 10000
            // gives top 20 + 14 = 34. With no stream loaded the exception is swallowed and no line
            // is drawn.
            top = marginTop + height2 * position / ByteSource.length;

            int bottom = marginTop + height2 * endPosition / ByteSource.length;
            if (bottom > height - marginBottom) {
                bottom = height - marginBottom;
            }
            gfx.drawLine(width - 1, top, width - 1, bottom);
        } catch (Exception ex) {
        }

        if (autoScroll) {
            Ui.drawFrameWithRight(gfx, title + " " + Integer.toString(scrollSpeed), "Назад");
        } else {
            Ui.drawFrameWithRight(gfx, title, "Назад");
        }
    }

    /**
     * Handles user navigation:
     * - start/end jumps
     * - font cycling (which also forces a relayout)
     * - bookmark load/save
     * - autoscroll toggle
     */
    protected final synchronized void keyPressed(final int keyCode) {
        int action = 0;
        try {
            // getGameAction may throw for key codes that have no game action; action then stays 0.
            action = getGameAction(keyCode);
        } catch (Exception ex) {
        }
        // The digit keys here and the game actions below are two separate chains, so one key can
        // trigger an action in each.
        if (keyCode == '1') {
            position = ByteSource.position = 0;
            fillLines(trimWords);
        } else if (keyCode == '3') {
            fontIndex++;
            if (fontIndex > fontCount) {
                fontIndex = 1;
            }
            applyFont(); // size of lines may change, relayout needed
        } else if (keyCode == '9') {
            fontIndex--;
            if (fontIndex <= 0) {
                fontIndex = fontCount;
            }
            applyFont(); // size of lines may change, relayout needed
        } else if (keyCode == '7') {
            // Reading starts 3 bytes before the end, so the page shows only the last few
            // characters.
            ByteSource.position = ByteSource.length - 3;
            fillLines(trimWords);
        }
        if (action == UP) {
            scrollingUp = true;
        } else if (action == DOWN) {
            scrollingDown = true;
        } else if (action == RIGHT) {
            // In autoscroll, RIGHT and LEFT change the speed within 0..25 and do not page.
            if (autoScroll) {
                if (scrollSpeed < 25) {
                    scrollSpeed++;
                }
            } else {
                pageDown();
            }
        } else if (action == LEFT) {
            if (autoScroll) {
                if (scrollSpeed > 0) {
                    scrollSpeed--;
                }
            } else {
                pageUp();
            }
        } else if (action == FIRE) {
            autoScroll = !autoScroll;
        } else if (keyCode == '0') {
            int bm[];
            bm = BookmarkStore.getBookmark(title);
            // The value -666 in the first slot means no bookmark is stored. Otherwise applyFont
            // rebuilds the layout from the restored position; without a stored bookmark the reflow
            // below does nothing, because no layout is pending.
            if (bm[0] != -666) {
                position = bm[0];
                endPosition = bm[1];
                fontIndex = bm[2];
                applyFont(); // size of lines may change, relayout needed
            }
            reflow(false);
            repaint();
        } else if (keyCode == '*') {
            imagesVisible = !imagesVisible;
        } else if (keyCode == KeyCodes.leftSoftKey || keyCode == KeyCodes.rightSoftKey || keyCode == '0') {
            goBack();
        }
        repaint();
    }

    protected final synchronized void pointerPressed(final int x, final int y) {
        lastPointerY = y;
        int maxh = Ui.getBarHeight();
        int maxw = maxh * 2;
        // The corner hit areas are twice the bar height wide and one bar height tall, at
        // bottom-left and bottom-right.
        if (x < maxw && y > (height - maxh)) {
            goBack();
            return;
        }
        if (x > (width - maxw) && y > (height - maxh)) {
            goBack();
        }
    }

    protected final void pointerDragged(final int x, final int y) {
        // Dragging up scrolls the text down, one 2-pixel step per 2 pixels of movement. A 10-pixel
        // drag makes 5 scrollDown calls.
        if (lastPointerY > y) {
            while (lastPointerY > y) {
                lastPointerY -= 2;
                scrollDown();
            }
        } else {
            while (lastPointerY < y) {
                lastPointerY += 2;
                scrollUp();
            }
        }
        repaint();
    }

    public final void run() {
        // Exits once goBack clears running; key handlers only set flags and this loop does the
        // scrolling. Its steps and the key handlers change the page under the viewer's lock.
        while (running) {
            if (scrollingUp) {
                scrollUp();
                repaint();
            }
            if (scrollingDown) {
                scrollDown();
                repaint();
            }
            // Each autoscroll step sleeps 20 * scrollSpeed ms and then scrolls 2 pixels, plus the
            // 20 ms sleep at the end of each pass. At speed 2 that is 60 ms per step.
            if (autoScroll) {
                try {
                    Thread.sleep(20 * scrollSpeed);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                scrollDown();
                repaint();
            }
            try {
                Thread.sleep(20); // cpu load modifier = fps
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    protected final void keyReleased(final int k) {
        final int code = getGameAction(k);
        // Clearing the flags stops the run loop's continuous scrolling.
        if (code == UP) {
            scrollingUp = false;
        } else if (code == DOWN) {
            scrollingDown = false;
        }
        repaint();
    }

    protected final synchronized void keyRepeated(final int k) {
        final int code = getGameAction(k);
        // Held LEFT or RIGHT pages repeatedly, even in autoscroll mode.
        if (code == RIGHT) {
            pageDown();
        } else if (code == LEFT) {
            pageUp();
        }
    }

    private static Image loadImage(final String path) {
        Image result;
        // Starts from a 1x1 image, so paint still gets an image to draw and frame if loading the
        // named resource throws IOException.
        result = Image.createImage(1, 1);
        try {
            result = Image.createImage(path);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Builds/activates the selected font variant:
     * 1..2 are small, 3..4 medium and 5..6 large fonts, odd ones plain and even ones bold.
     * After updating "font", layout metrics are recalculated immediately.
     */
    private void applyFont() {
        // A fontIndex outside 1..6 changes nothing and triggers no relayout.
        switch (fontIndex) {
            case 1:
                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                relayout();
                break;
            case 2:
                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
                relayout();
                break;
            case 3:
                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
                relayout();
                break;
            case 4:
                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                relayout();
                break;
            case 5:
                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
                relayout();
                break;
            case 6:
                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
                relayout();
                break;
        }
    }

    /**
     * Entry point for the loader task; the encoding is always detected.
     */
    static boolean openStream(final TextViewer viewer, final InputStream stream, final String encoding, final boolean trim) {
        // Returns what open returns: false after printing the stack trace if the stream could not
        // be set up.
        return viewer.open(stream, null, false);
    }
}
