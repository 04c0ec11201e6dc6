/*
 * MIDlet entry point. It publishes itself in the static midlet field for other classes to use. On
 * start it loads bookmarks, the display name and the skin, then shows a full-screen splash canvas.
 * On destroy it saves the bookmarks.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import config.parser.SettingsReader;

public class Main extends MIDlet {
    public Display dsp;
    public static Main midlet;
    public static String name;
    public SplashCanvas cnv;

    public Main() {
        midlet = this;
        cnv = new SplashCanvas();
        cnv.setFullScreenMode(true);
    }

    public void startApp() {
        // Only the first start loads the saved bookmarks; a resume keeps those set since.
        if (dsp == null) BookmarkStore.loadBookmarks();
        name = SettingsReader.readName(getClass().getResourceAsStream("/xml/name.ini"));
        if (name == null) name = "Default";
        SettingsReader.loadSkin("/xml/skin.ini");
        // dsp is assigned only after the bookmark check, so a null dsp marks the first start.
        dsp = Display.getDisplay(this);
        dsp.setCurrent(cnv);
    }

    public void pauseApp() {}

    public void destroyApp(boolean unconditional) {
        // Bookmarks are saved before notifyDestroyed ends the MIDlet.
        BookmarkStore.persistBookmarks();
        notifyDestroyed();
    }
}
