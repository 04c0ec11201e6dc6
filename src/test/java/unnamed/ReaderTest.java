/*
 * Opens texts in TextViewer inside the shared emulator and checks layout, paging, scrolling, font
 * changes, markup, bookmarks and the choice of encoding. Private viewer fields such as lines,
 * position and endPosition are read by reflection, and most tests leave the viewer with the right
 * soft key.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import text.io.ByteSource;

public class ReaderTest {
    /**
     * The title doubles as the bookmark key in BookmarkStore.
     */
    private static final String STORY = "Дорога к морю";

    @Before
    public void start() throws Exception {
        Emulator.start();
    }

    private static String[] lines(TextViewer viewer) throws Exception {
        return (String[]) Emulator.get(viewer, "lines");
    }

    private static int position(TextViewer viewer) throws Exception {
        return ((Integer) Emulator.get(viewer, "position")).intValue();
    }

    private static int end(TextViewer viewer) throws Exception {
        return ((Integer) Emulator.get(viewer, "endPosition")).intValue();
    }

    @Test
    public void aListItemOpensItsTextInTheReader() throws Exception {
        Emulator.show(Emulator.mainMenu);
        Emulator.selectRow(0);
        // The left soft key on row 0 opens the lists as FIRE does; DOWN then picks the second root
        // item, the colour text.
        Emulator.mainMenu.keyPressed(KeyCodes.leftSoftKey);
        Menu lists = (Menu) Emulator.waitFor(Menu.class);
        lists.keyPressed(Emulator.code(Canvas.DOWN));
        lists.keyPressed(Emulator.code(Canvas.FIRE));
        TextViewer viewer = (TextViewer) Emulator.waitFor(TextViewer.class);
        // The text is laid out asynchronously, so the first line stays null for a while; this
        // polls for up to five seconds.
        for (int i = 0; i < 100 && lines(viewer)[0] == null; i++) {
            Thread.sleep(50);
        }
        assertEquals("Цвет и картинки", Emulator.get(viewer, "title"));
        assertEquals("UTF-8", Emulator.get(viewer, "encoding"));
        // The first line keeps the byte-order mark as its first character.
        assertTrue(lines(viewer)[0], lines(viewer)[0].startsWith("\ufeffЭтот текст в UTF-8"));
        viewer.keyPressed(KeyCodes.rightSoftKey);
        Emulator.waitFor(lists);
    }

    @Test
    public void aTextOverHttpOpensWithCaretsAsDashes() throws Exception {
        // Port 0 lets the system pick a free port, read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/far-away.txt", exchange -> {
            byte[] body = "Привет издалека".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        try {
            // The caret in the requested name must reach the server as a dash, since only
            // /far-away.txt is served.
            TextViewer viewer = Emulator.open("http://127.0.0.1:" + server.getAddress().getPort() + "/far^away.txt",
                    "Сеть");
            assertEquals("Привет издалека", lines(viewer)[0]);
            viewer.keyPressed(KeyCodes.rightSoftKey);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void theReaderWrapsScrollsAndPages() throws Exception {
        TextViewer viewer = Emulator.open("/txt/story.txt", STORY);
        Font font = (Font) Emulator.get(viewer, "font");
        String[] page = lines(viewer);
        for (int i = 0; i < page.length - 1; i++) {
            // Every line but the last fits within the width less seven pixels.
            assertTrue(page[i], font.stringWidth(page[i].trim()) < viewer.getWidth() - 7);
            // A line cut at the width ends at a space, so no word is split.
            assertTrue(page[i], page[i].endsWith(" ") || page[i].endsWith("\n"));
            assertFalse(page[i + 1], page[i + 1].startsWith(" "));
        }

        // RIGHT pages forward to where the current page ended; LEFT pages back to the start.
        int pageEnd = end(viewer);
        viewer.keyPressed(Emulator.code(Canvas.RIGHT));
        assertEquals(pageEnd, position(viewer));
        viewer.keyPressed(Emulator.code(Canvas.LEFT));
        assertEquals(0, position(viewer));

        // Holding DOWN for 600 ms scrolls forward; dragging up by 100 pixels moves further on, and
        // dragging back down moves back.
        viewer.keyPressed(Emulator.code(Canvas.DOWN));
        Thread.sleep(600);
        viewer.keyReleased(Emulator.code(Canvas.DOWN));
        Thread.sleep(100);
        int scrolled = position(viewer);
        assertTrue(scrolled > 0);
        viewer.pointerPressed(100, 200);
        viewer.pointerDragged(100, 100);
        int dragged = position(viewer);
        assertTrue(dragged > scrolled);
        viewer.pointerDragged(100, 200);
        assertTrue(position(viewer) < dragged);

        // Key 7 jumps to three bytes before the end of the shared ByteSource text; key 1 jumps
        // back to the start.
        viewer.keyPressed('7');
        assertEquals(ByteSource.length - 3, position(viewer));
        viewer.keyPressed('1');
        assertEquals(0, position(viewer));
        viewer.keyPressed(KeyCodes.rightSoftKey);
    }

    @Test
    public void fontsReflowFromTheSamePlaceAndFireTogglesAutoscroll() throws Exception {
        TextViewer viewer = Emulator.open("/txt/story.txt", STORY);
        viewer.keyPressed(Emulator.code(Canvas.RIGHT));
        int place = position(viewer);
        Font small = (Font) Emulator.get(viewer, "font");
        // Key 3 swaps to another font yet keeps the reading place; key 9 brings back the first
        // font, and six more presses leave it there.
        viewer.keyPressed('3');
        assertNotSame(small, Emulator.get(viewer, "font"));
        assertEquals(place, position(viewer));
        viewer.keyPressed('9');
        assertEquals(small, Emulator.get(viewer, "font"));
        for (int i = 0; i < 6; i++) {
            viewer.keyPressed('9');
        }
        assertEquals(small, Emulator.get(viewer, "font"));

        // FIRE starts autoscroll; two LEFT presses bring scrollSpeed to 0.
        viewer.keyPressed(Emulator.code(Canvas.FIRE));
        viewer.keyPressed(Emulator.code(Canvas.LEFT));
        viewer.keyPressed(Emulator.code(Canvas.LEFT));
        assertEquals(0, Emulator.get(viewer, "scrollSpeed"));
        // While autoscrolling, left and right set the speed and do not page.
        assertTrue(position(viewer) >= place);
        // After 700 ms the second FIRE stops it, and the place has moved past the recorded one.
        Thread.sleep(700);
        viewer.keyPressed(Emulator.code(Canvas.FIRE));
        assertTrue(position(viewer) > place);
        viewer.keyPressed(KeyCodes.rightSoftKey);
    }

    @Test
    public void markupColoursWordsAndDrawsImages() throws Exception {
        TextViewer viewer = Emulator.open("/txt/colors.txt", "Цвет");
        // Painting into an offscreen image lets its pixels be searched; the mask drops the alpha
        // byte before comparing with pure red and yellow.
        Image shot = Image.createImage(viewer.getWidth(), viewer.getHeight());
        viewer.paint(shot.getGraphics());
        int[] pixels = new int[shot.getWidth() * shot.getHeight()];
        shot.getRGB(pixels, 0, shot.getWidth(), 0, 0, shot.getWidth(), shot.getHeight());
        boolean red = false;
        boolean yellow = false;
        for (int i = 0; i < pixels.length; i++) {
            red |= (pixels[i] & 0xffffff) == 0xff0000;
            yellow |= (pixels[i] & 0xffffff) == 0xffff00;
        }
        assertTrue(red);
        assertTrue("six-letter colour names are colours, not hex", yellow);

        // Key * turns images off.
        viewer.keyPressed('*');
        assertEquals(Boolean.FALSE, Emulator.get(viewer, "imagesVisible"));
        // loadImage is private and static, so it is called by reflection with a null target; a
        // missing picture still gives an image, one pixel wide.
        Method load = TextViewer.class.getDeclaredMethod("loadImage", String.class);
        load.setAccessible(true);
        assertEquals(24, ((Image) load.invoke(null, "/pics/dot.png")).getWidth());
        assertEquals(1, ((Image) load.invoke(null, "/pics/missing.png")).getWidth());
        viewer.keyPressed(KeyCodes.rightSoftKey);
    }

    @Test
    public void leavingATextKeepsABookmarkThatOutlivesARestart() throws Exception {
        TextViewer viewer = Emulator.open("/txt/story.txt", STORY);
        // Two pages on and a font change by key 3, then a tap at the bottom right corner leaves
        // for the main menu, keeping the place as a bookmark.
        viewer.keyPressed(Emulator.code(Canvas.RIGHT));
        viewer.keyPressed(Emulator.code(Canvas.RIGHT));
        viewer.keyPressed('3');
        int place = position(viewer);
        viewer.pointerPressed(viewer.getWidth() - 5, viewer.getHeight() - 2);
        Emulator.waitFor(Emulator.mainMenu);

        // A pause and resume keeps the bookmark that is not saved yet.
        Main.midlet.pauseApp();
        Main.midlet.startApp();
        Emulator.waitForNewMainMenu();
        assertEquals(place, BookmarkStore.getBookmark(STORY)[0]);

        // Bookmarks are saved, overwritten in memory, then loaded back: loading restores the saved
        // place and a third value of 2 in place of the overwrite.
        BookmarkStore.persistBookmarks();
        BookmarkStore.setBookmark(STORY, 0, 0, 1);
        BookmarkStore.loadBookmarks();
        assertEquals(place, BookmarkStore.getBookmark(STORY)[0]);
        assertEquals(2, BookmarkStore.getBookmark(STORY)[2]);

        // A reopened text starts at 0; key 0 jumps to the bookmark and brings back its place and
        // font index 2.
        viewer = Emulator.open("/txt/story.txt", STORY);
        assertEquals(0, position(viewer));
        viewer.keyPressed('0');
        assertEquals(place, position(viewer));
        assertEquals(2, Emulator.get(viewer, "fontIndex"));
        viewer.keyPressed(KeyCodes.leftSoftKey);
    }

    @Test
    public void theEncodingIsUtf8ForABomRussianVowelsOrAClassTitleElseWindows1251() throws Exception {
        // Each case holds a path, a title and the encoding the viewer must choose; the
        // windows-1251 file opens as UTF-8 under the title Some class, so the title alone can
        // settle it.
        String[][] cases = {
            {"/txt/colors.txt", "BOM", "UTF-8"},
            {"/txt/story.txt", "Russian vowels", "UTF-8"},
            {"/txt/cp1251.txt", "Other", "windows-1251"},
            {"/txt/cp1251.txt", "Some class", "UTF-8"},
        };
        for (int i = 0; i < cases.length; i++) {
            TextViewer viewer = Emulator.open(cases[i][0], cases[i][1]);
            assertEquals(cases[i][1], cases[i][2], Emulator.get(viewer, "encoding"));
            viewer.keyPressed(KeyCodes.rightSoftKey);
        }
        // Under a title that picks windows-1251, the file's Cyrillic decodes correctly.
        TextViewer viewer = Emulator.open("/txt/cp1251.txt", "Other");
        assertTrue(lines(viewer)[0], lines(viewer)[0].startsWith("Этот текст сохранён в кодировке"));
        viewer.keyPressed(KeyCodes.rightSoftKey);
    }
}
