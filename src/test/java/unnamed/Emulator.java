package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/** Starts the MIDlet once in headless MicroEmulator and reaches into its screens. */
final class Emulator {
    /** The main menu the splash screen handed over to. */
    static MenuCanvas mainMenu;

    /**
     * Synchronized with the null check, so all test classes share one running MIDlet.
     */
    static synchronized void start() throws Exception {
        if (mainMenu != null) {
            return;
        }
        // Records are kept in memory, and the device matches the 240×320 images the tests create.
        Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320",
                "unnamed.Main"});
        // FIRE moves the splash on one step at a time, until the main menu takes over.
        for (int i = 0; i < 40 && !(current() instanceof MenuCanvas); i++) {
            // Every fourth pass, about every 400 ms and only while the splash shows; 40 passes
            // give up after about 4 seconds.
            if (i % 4 == 0 && current() instanceof SplashCanvas) {
                Main.midlet.cnv.keyPressed(code(Canvas.FIRE));
            }
            Thread.sleep(100);
        }
        mainMenu = (MenuCanvas) waitFor(MenuCanvas.class);
    }

    static Displayable current() {
        return Main.midlet.dsp.getCurrent();
    }

    /** Waits for the display, which changes screens asynchronously, to show a screen of the type. */
    static Displayable waitFor(Class type) throws InterruptedException {
        // Up to 100 × 50 ms, about 5 seconds, before the assertion below reports the screen found
        // instead.
        for (int i = 0; i < 100 && !type.isInstance(current()); i++) {
            Thread.sleep(50);
        }
        assertTrue("expected " + type.getName() + ", found " + current(), type.isInstance(current()));
        return current();
    }

    static void waitFor(Displayable screen) throws InterruptedException {
        for (int i = 0; i < 100 && current() != screen; i++) {
            Thread.sleep(50);
        }
        assertTrue("expected " + screen + ", found " + current(), current() == screen);
    }

    /** Waits, from the main menu, for the splash to hand over to a new main menu. */
    static void waitForNewMainMenu() throws InterruptedException {
        // The stored menu may still be current, so only a MenuCanvas other than it counts.
        for (int i = 0; i < 100 && (current() == mainMenu || !(current() instanceof MenuCanvas)); i++) {
            Thread.sleep(50);
        }
        assertTrue("expected a new main menu, found " + current(), current() instanceof MenuCanvas && current() != mainMenu);
    }

    static void show(Displayable screen) throws InterruptedException {
        // setCurrent takes effect later, so the method waits for the screen.
        Main.midlet.dsp.setCurrent(screen);
        waitFor(screen);
    }

    /** The device's key code for a game action. */
    static int code(int gameAction) {
        // Key codes differ between devices, so they are asked from the canvas.
        return Main.midlet.cnv.getKeyCode(gameAction);
    }

    /** Moves the main menu's selection down to a row. */
    static void selectRow(int row) throws Exception {
        // Four presses reach any of the four rows, since DOWN wraps from the last row to the
        // first.
        for (int n = 0; n < 4 && !get(mainMenu, "selected").equals(Integer.valueOf(row)); n++) {
            mainMenu.keyPressed(code(Canvas.DOWN));
        }
        assertEquals(Integer.valueOf(row), get(mainMenu, "selected"));
    }

    /** A reader opened the way the lists open one, once its text is laid out. */
    static TextViewer open(String path, String title) throws Exception {
        TextViewer viewer = new TextViewer(Image.createImage(240, 320));
        viewer.show(path, mainMenu, title);
        waitFor(viewer);
        return viewer;
    }

    static Object get(Object target, String name) throws Exception {
        // Only fields declared on the object's own class are found; setAccessible lets private
        // ones be read.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
