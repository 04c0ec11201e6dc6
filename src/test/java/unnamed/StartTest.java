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
    }
}
