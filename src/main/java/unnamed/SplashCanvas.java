/*
 * Shows the start-up screens, then hands over to the menu. A background thread advances the state
 * byte whenever 3000 ms pass without input, and FIRE or a pointer press advances it at once. paint
 * draws state 0 as a moving starfield under the logo and state 1 as the background image. State 2
 * replaces this canvas with a MenuCanvas built from the background with its brightness adjusted.
 * The starting state -1 only fills the screen with the base colour.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements Runnable {
    private int screenWidth, screenHeight;
    /**
     * Volatile because the input callbacks, the idle thread and paint all change it.
     */
    private volatile byte state;
    /**
     * Cleared when the menu is shown, which ends the idle thread's loop.
     */
    private volatile boolean running;
    private Thread thread;
    private int idleMillis;
    private Image logoImage;
    private Image backgroundImage;
    private long lastInputTime;
    private static Random random = new Random();
    /**
     * Static, so only the first state-0 paint in the class's lifetime builds the stars, even if
     * another SplashCanvas is created.
     */
    private static Vector stars = new Vector();
    private static boolean starsNeedInit = true;

    public SplashCanvas() {
        setFullScreenMode(true);
        running = true;
        screenWidth = getWidth();
        screenHeight = getHeight();
        state = -1;
        idleMillis = 3000;
        try {
            logoImage = loadScrambledImage("/res/logo1.mdat", 3407);
            if (screenWidth == 240 && screenHeight == 320) {
                backgroundImage = Image.createImage("/res/fon.png");
            } else {
                // Off 240x320, the image is scaled to the screen width and keeps the 240:320
                // ratio. For example, a width of 176 gives a height of 176*320/240 = 234.
                backgroundImage = ImageTools.scaleImage(Image.createImage("/res/fon.png"), screenWidth, screenWidth * 320 / 240);
            }
        } catch (Exception e) {
            // Errors are printed, and any image that failed to load stays null.
            e.printStackTrace();
        }
        // The idle timer starts here, so without input the state goes from -1 to 0 after about 3
        // s.
        lastInputTime = System.currentTimeMillis();
        thread = new Thread(this);
        thread.start();
    }

    public final void paint(Graphics g) {
        g.setColor(0x100201);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // Steps taken faster than the paints still end in the menu.
        if (state > 2) state = 2;
        switch (state) {
            case 0:
                // Starfield flying towards the viewer, with the logo on top
                Graphics gfx = g;
                SplashCanvas canvas = this;
                if (starsNeedInit) {
                    starsNeedInit = false;
                    stars.removeAllElements();
                    for (int i = 0; i < 200; i++) {
                        Star star = new Star();
                        // nextInt()>>>1 is never negative, so x lies in [-2w, 2w), y in [-2h, 2h)
                        // and z in [0, 1900).
                        star.x = ((random.nextInt() >>> 1) % (canvas.screenWidth << 2)) - (canvas.screenWidth << 1);
                        star.y = ((random.nextInt() >>> 1) % (canvas.screenHeight << 2)) - (canvas.screenHeight << 1);
                        star.z = (random.nextInt() >>> 1) % 1900;
                        stars.addElement(star);
                    }
                    // Restarting the timer gives the starfield a full idle gap before the next
                    // state.
                    canvas.lastInputTime = System.currentTimeMillis();
                }
                if (stars.size() > 0) {
                    for (int i = 0; i < stars.size(); i++) {
                        Star star = (Star) stars.elementAt(i);
                        star.z -= 20;
                        // A star that reaches depth -200 returns to 1900 at a new position, which
                        // keeps z + 200 positive for the division below. At 20 per frame, a full
                        // pass takes (1900+200)/20 = 105 frames.
                        if (star.z <= -200) {
                            star.x = ((random.nextInt() >>> 1) % (canvas.screenWidth << 2)) - (canvas.screenWidth << 1);
                            star.y = ((random.nextInt() >>> 1) % (canvas.screenHeight << 2)) - (canvas.screenHeight << 1);
                            star.z = 1900;
                        }
                        // Perspective projection; farther stars are darker
                        int sx = canvas.screenWidth / 2 + (star.x * 200) / (star.z + 200);
                        int sy = canvas.screenHeight / 2 - (star.y * 200) / (star.z + 200);
                        // The shade runs from 253 at z = -180 down to 0 at z = 1900.
                        int shade = 255 - (255 * (star.z + 200) / 2100);
                        gfx.setColor(shade, shade, shade);
                        gfx.fillRect(sx, sy, 1, 1);
                    }
                }
                g.drawImage(logoImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                g.setColor(0x990000);
                g.drawString("aNMPWR Engine 1.6", screenWidth / 2, 5, Graphics.TOP | Graphics.HCENTER);
                // Each frame requests the next one, which keeps the starfield moving while state
                // stays 0.
                repaint();
                break;
            case 1:
                g.drawImage(backgroundImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case 2:
                running = false;
                System.gc();
                MenuCanvas menuCanvas = new MenuCanvas(ImageTools.adjustBrightness(backgroundImage));
                Main.midlet.dsp.setCurrent(menuCanvas);
                break;
        }
    }

    protected final void pointerPressed(int x, int y) {
        lastInputTime = System.currentTimeMillis();
        // A press anywhere advances one state and restarts the idle timer.
        state = (byte) (state + 1);
        repaint();
    }

    public final void keyPressed(int keyCode) {
        // Only the FIRE game action advances; other keys are ignored.
        if (getGameAction(keyCode) == Canvas.FIRE) {
            lastInputTime = System.currentTimeMillis();
            state = (byte) (state + 1);
            repaint();
        }
    }

    public final void run() {
        while (running) {
            // Each gap longer than idleMillis advances the state once and restarts the timer.
            if (System.currentTimeMillis() - lastInputTime > idleMillis) {
                state = (byte) (state + 1);
                lastInputTime = System.currentTimeMillis();
                repaint();
            }
        }
    }

    // The resource is a PNG without its signature/IHDR prefix and IEND suffix,
    // with the first and last 107 bytes swapped.
    private Image loadScrambledImage(String path, int expectedSize) {
        try {
            // Exactly 3407 bytes are read. readFully throws if the resource is shorter, and the
            // catch then returns null.
            byte[] data = new byte[3407];
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream(path));
            dis.readFully(data, 0, 3407);
            dis.close();
            // Swapping the first 107 bytes with the last 107 in mirrored order undoes the stored
            // arrangement, and doing it twice restores the input.
            for (int i = 0; i < 107; i++) {
                byte temp = data[i];
                data[i] = data[3407 - i - 1];
                data[3407 - i - 1] = temp;
            }
            byte[] header = {-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82};
            byte[] footer = {73, 69, 78, 68, -82, 66, 96, -126};
            // The decoded image is 16 + 3407 + 8 = 3431 bytes.
            byte[] combined = new byte[header.length + data.length + footer.length];
            int offset = header.length;
            System.arraycopy(header, 0, combined, 0, offset);
            System.arraycopy(data, 0, combined, offset, data.length);
            System.arraycopy(footer, 0, combined, offset + data.length, footer.length);
            return Image.createImage(combined, 0, combined.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
