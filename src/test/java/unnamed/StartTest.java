/*
 * Checks that start-up reaches a main menu with the name from name.ini and a brightness of -24,
 * and that a fresh splash still hands over after rapid taps.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashLeadsToTheMainMenuWithTheNameFromNameIni() throws Exception {
        Emulator.start();
        assertNotNull(Emulator.mainMenu);
        assertEquals("Библиотека", Main.name);
        assertEquals(-24, Ui.brightness);

        // Taps faster than the splash paints still end in the main menu.
        SplashCanvas splash = new SplashCanvas();
        for (int i = 0; i < 4; i++) {
            splash.pointerPressed(120, 160);
        }
        Emulator.show(Emulator.mainMenu);
        // Showing the tapped splash must end in a main menu other than the first.
        Main.midlet.dsp.setCurrent(splash);
        Emulator.waitForNewMainMenu();
    }
}
