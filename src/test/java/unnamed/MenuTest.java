/*
 * Drives the main menu and the nested book lists through keys and taps in the shared emulator, and
 * checks skin and list files. The emulator starts once for all tests, and each test begins with
 * the first main menu shown again.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
    @Before
    public void showMainMenu() throws Exception {
        Emulator.start();
        Emulator.show(Emulator.mainMenu);
    }

    private int row() throws Exception {
        return ((Integer) Emulator.get(Emulator.mainMenu, "selected")).intValue();
    }

    @Test
    public void mainMenuRowsWrapAndActivate() throws Exception {
        MenuCanvas menu = Emulator.mainMenu;
        // Four rows, the first being the program name read at start-up.
        assertArrayEquals(new String[]{Main.name, "Справка", "О программе", "Выход"},
                (String[]) Emulator.get(menu, "menu"));
        Emulator.selectRow(0);
        // From the first row UP wraps to the last, row 3, and DOWN wraps back to row 0.
        menu.keyPressed(Emulator.code(Canvas.UP));
        assertEquals(3, row());
        menu.keyPressed(Emulator.code(Canvas.DOWN));
        assertEquals(0, row());

        // Both FIRE and the left soft key open the book lists from row 0.
        menu.keyPressed(Emulator.code(Canvas.FIRE));
        Emulator.waitFor(Menu.class);
        Emulator.show(menu);
        menu.keyPressed(KeyCodes.leftSoftKey);
        Emulator.waitFor(Menu.class);

        // One tap selects the row under it; a second tap on it opens it.
        Emulator.show(menu);
        // The test takes the four rows as centred, so the first starts two font heights above the
        // middle; two pixels below the next row's top lands inside row 1.
        int top = menu.getHeight() / 2 - 2 * Ui.plainFont.getHeight();
        menu.pointerPressed(120, top + Ui.plainFont.getHeight() + 2);
        assertEquals(1, row());
        menu.pointerPressed(120, top + Ui.plainFont.getHeight() + 2);
        TextViewer help = (TextViewer) Emulator.waitFor(TextViewer.class);
        assertEquals("Справка", Emulator.get(help, "title"));
    }

    @Test
    public void helpAndAboutOpenInTheReaderAndReturnToTheMainMenu() throws Exception {
        String[] firstLines = {"Главное меню:", "Читалка книг"};
        for (int row = 1; row <= 2; row++) {
            Emulator.selectRow(row);
            Emulator.mainMenu.keyPressed(Emulator.code(Canvas.FIRE));
            TextViewer viewer = (TextViewer) Emulator.waitFor(TextViewer.class);
            String[] lines = (String[]) Emulator.get(viewer, "lines");
            assertTrue(lines[0], lines[0].startsWith(firstLines[row - 1]));
            viewer.keyPressed(KeyCodes.rightSoftKey);
            Emulator.waitFor(Emulator.mainMenu);
        }
    }

    @Test
    public void bookListsNestAndGoBackToTheMainMenu() throws Exception {
        // The root list is main.al, whose four items wrap like the main menu's rows.
        Emulator.selectRow(0);
        Emulator.mainMenu.keyPressed(Emulator.code(Canvas.FIRE));
        Menu lists = (Menu) Emulator.waitFor(Menu.class);
        assertEquals("main.al", Emulator.get(lists, "currentPath"));
        lists.keyPressed(Emulator.code(Canvas.UP));
        assertEquals(3, Emulator.get(lists, "selectedIndex"));
        lists.keyPressed(Emulator.code(Canvas.DOWN));
        assertEquals(0, Emulator.get(lists, "selectedIndex"));

        // FIRE on the first item opens ru.al; RIGHT and the left soft key then open notes.al, two
        // levels below the root.
        lists.keyPressed(Emulator.code(Canvas.FIRE));
        assertEquals("ru.al", Emulator.get(lists, "currentPath"));
        lists.keyPressed(Emulator.code(Canvas.RIGHT));
        lists.keyPressed(KeyCodes.leftSoftKey);
        assertEquals("notes.al", Emulator.get(lists, "currentPath"));
        assertEquals(2, Emulator.get(lists, "depth"));
        // The header below the root is the title of the item that opened the level.
        String[][] titles = (String[][]) Emulator.get(lists, "itemTitles");
        assertEquals("Записки", titles[1][((int[]) Emulator.get(lists, "selectionStack"))[1]]);
        assertEquals("Справка", titles[2][1]);

        // KEY_POUND toggles full screen off and back on.
        lists.keyPressed(Canvas.KEY_POUND);
        assertEquals(Boolean.FALSE, Emulator.get(lists, "fullScreen"));
        lists.keyPressed(Canvas.KEY_POUND);
        assertEquals(Boolean.TRUE, Emulator.get(lists, "fullScreen"));

        // Each right soft key goes up one level and restores the selection of the item that opened
        // it: 1 in ru.al, 0 in main.al; from the root it leaves for a new main menu.
        lists.keyPressed(KeyCodes.rightSoftKey);
        assertEquals("ru.al", Emulator.get(lists, "currentPath"));
        assertEquals(1, Emulator.get(lists, "selectedIndex"));
        lists.keyPressed(KeyCodes.rightSoftKey);
        assertEquals("main.al", Emulator.get(lists, "currentPath"));
        assertEquals(0, Emulator.get(lists, "selectedIndex"));
        lists.keyPressed(KeyCodes.rightSoftKey);
        assertNotSame(Emulator.mainMenu, Emulator.waitFor(MenuCanvas.class));

        // A tap below the last row of a scrolled list leaves the selection in the list.
        String[] many = new String[30];
        for (int i = 0; i < many.length; i++) {
            many[i] = "Книга " + i;
        }
        // Thirty titles at the root make the list longer than the screen; UP from 0 wraps to 29
        // and scrolls, so topIndex rises above 0.
        titles = (String[][]) Emulator.get(lists, "itemTitles");
        titles[0] = many;
        lists.keyPressed(Emulator.code(Canvas.UP));
        int top = ((Integer) Emulator.get(lists, "topIndex")).intValue();
        assertTrue(top > 0);
        int rowHeight = ((Integer) Emulator.get(lists, "rowHeight")).intValue();
        // By this arithmetic row r sits at the bar height plus (r - topIndex) row heights, so the
        // tap lands one pixel into the slot after the last row; the selection stays at 29.
        lists.pointerPressed(120, Ui.getBarHeight() + (many.length - top) * rowHeight + 1);
        assertEquals(many.length - 1, Emulator.get(lists, "selectedIndex"));
    }

    @Test
    public void skinValuesReachUiAndMissingSettingsKeepTheDefaults() {
        // Zeroing both first shows that loadSkin, not a default, sets them.
        Ui.colorDark = 0;
        Ui.brightness = 0;
        config.parser.SettingsReader.loadSkin("/xml/skin.ini");
        assertEquals(0x282828, Ui.colorDark);
        // This colour's top hex digit is above 7: an int parse would throw, while the long parse
        // cast to int keeps it as a negative int.
        assertEquals(0xd0419f62, Ui.gradientTop);
        assertEquals(-24, Ui.brightness);
        // A missing resource gives no lines, so every value stays as loaded.
        config.parser.SettingsReader.loadSkin("/xml/missing.ini");
        assertEquals(0x282828, Ui.colorDark);
        assertEquals(-24, Ui.brightness);
        assertEquals(null, config.parser.SettingsReader.readName(null));
    }

    @Test
    public void aListFileGivesTitlesAndPathsLineForLine() {
        // Each main.al line splits at its first bar into title and path; a path may name another
        // list, a resource or an http address.
        assertArrayEquals(new String[]{"Русская проза", "Цвет и картинки", "Текст в windows-1251", "Текст по сети"},
                data.lists.BookListReader.readTitles("main.al"));
        assertArrayEquals(new String[]{"ru.al", "/txt/colors.txt", "/txt/cp1251.txt",
                "http://localhost:8000/txt/story.txt"}, data.lists.BookListReader.readPaths("main.al"));
    }
}
