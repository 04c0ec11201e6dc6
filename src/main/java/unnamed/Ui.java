/*
 * Holds the shared fonts, colours and screen size, and draws the title bar along the top and the
 * soft-key bar along the bottom of a screen. drawFrame and drawFrameWithRight both paint the title
 * through drawTitle, then their own bottom bar. Bar positions come from screenWidth, screenHeight
 * and getBarHeight, so the stored size must be updated when the canvas size changes. The screen
 * size is first read from Main.midlet.cnv when the class initialises.
 */
package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Ui {
    private static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    static {
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    }

    public static Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static int screenWidth = Main.midlet.cnv.getWidth();
    public static int screenHeight = Main.midlet.cnv.getHeight();
    public static int gradientTop = 0xd0419f62;
    public static int gradientBottom = 0xd077da9a;
    public static int colorAccent = 0xdcf8d6;
    public static int colorMuted = 0x75b68c;
    public static int colorText = 0xffffff;
    public static int colorClock = 0xffffff;
    public static int colorDisabled = 0x296321;
    public static int colorDark = 0x282828;
    public static int colorSoft = 0xffffff;
    public static int blockSize = 180;
    /** Offset that ImageTools.adjustBrightness adds to each colour channel; set from skin.ini. */
    public static int brightness = 0;
    private static int fontHeight = smallFont.getHeight();
    private static boolean ready = false;

    /**
     * The bottom bar is a solid fill in gradientBottom, barHeight - 2 tall, with the time as HH:mm
     * centred on the bottom edge. Labels sit at textY: with a 320-pixel screen and a 14-pixel
     * font, the bar is 16, barTop 305 and textY (320 + 305 + 1 - 14) / 2 = 306. A null label is
     * skipped.
     */
    public static void drawFrame(Graphics graphics, String title, String left, String right) {
        drawTitle(graphics, title);
        String rightText = right;

        String leftText = left;
        Graphics g1 = graphics;
        int barTop = (int) (screenHeight - getBarHeight() + 1);
        int fontH = fontHeight;
        int textY = (int) (screenHeight + barTop + 1 - fontH) / 2;
        Font font = smallFont;
        int halfWidth = (int) screenWidth / 2;
        int height = (int) screenHeight;
        int centerX = halfWidth;
        Font fontLocal = font;
        Graphics g2 = g1;
        int red;
        int green;
        int blue;
        int barHeight;
        int timeHalfWidth;
        Calendar calendar = Calendar.getInstance();
        String hours = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        String minutes = String.valueOf(calendar.get(Calendar.MINUTE));
        // Single digits get a leading zero so the clock reads 09:05, not 9:5.
        if (hours.length() == 1) {
            hours = "0" + hours;
        }
        if (minutes.length() == 1) {
            minutes = "0" + minutes;
        }
        red = ImageTools.extractChannel(gradientBottom, 'r');
        green = ImageTools.extractChannel(gradientBottom, 'g');
        blue = ImageTools.extractChannel(gradientBottom, 'b');

        barHeight = (int) getBarHeight() - 2;


        g2.setColor(red, green, blue);
        g2.fillRect(0, (int) screenHeight - barHeight + 1, (int) screenWidth, (int) barHeight);
        timeHalfWidth = fontLocal.stringWidth(hours + ":" + minutes) / 2;
        g2.setFont(fontLocal);
        g2.setColor(colorClock);
        g2.drawString(hours + ":" + minutes, centerX - timeHalfWidth, height, Graphics.BOTTOM | Graphics.LEFT);
        g1.setColor(colorText);
        g1.setFont(smallFont);
        if (leftText != null) {
            g1.drawString(leftText, 2, textY, Graphics.TOP | Graphics.LEFT);
        }
        if (rightText != null) {
            g1.drawString(rightText, (int) (screenWidth - 2), textY, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Same layout without the clock or left label. The bar shades from gradientBottom at its top
     * to gradientTop at its bottom, mirroring the title band.
     */
    public static void drawFrameWithRight(Graphics graphics, String title, String right) {
        drawTitle(graphics, title);
        String rightText = right;

        String leftText = "";

        Graphics g1 = graphics;
        int barTop = (int) (screenHeight - getBarHeight() + 1);
        int fontH = fontHeight;

        int textY = (int) (screenHeight + barTop + 1 - fontH) / 2;
        fillGradient(g1, gradientBottom, gradientTop, 0, barTop - 1, (int) screenWidth, (int) (screenHeight - barTop + 1));


        g1.setColor(colorText);
        g1.setFont(smallFont);
        if (leftText != null) {
            g1.drawString(leftText, 2, textY, Graphics.TOP | Graphics.LEFT);
        }
        if (rightText != null) {
            g1.drawString(rightText, (int) (screenWidth - 2), textY, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * The title band is barHeight + 1 tall, shading from gradientTop to gradientBottom, with the
     * title centred 2 pixels down.
     */
    private static void drawTitle(Graphics graphics, String title) {
        fillGradient(graphics, gradientTop, gradientBottom, 0, 0, (int) screenWidth, (int) (getBarHeight() + 1));
        if (title != null) {
            graphics.setColor(colorText);
            graphics.setFont(smallFont);
            graphics.drawString(title, (int) screenWidth / 2, 2,
                    Graphics.TOP | Graphics.HCENTER);
        }
    }

    // x is ignored: the bands always start at the left edge
    private static void fillGradient(Graphics graphics, int a, int b, int x, int y, int width, int height) {
        int r1 = (a >> 16) & 0xff;
        int g1 = (a >> 8) & 0xff;
        int b1 = (a) & 0xff;
        int r2 = (b >> 16) & 0xff;
        int g2 = (b >> 8) & 0xff;
        int b2 = (b) & 0xff;
        int k, i;
        // Channels come from the low 24 bits only. The height is cut into height/3 bands, at least
        // 8; band k starts at y + k*height/steps and takes colour k/(steps - 1) of the way from a
        // to b. For height 17, 17/3 = 5 becomes 8 bands: band 0 covers rows 0 to 1 and band 7 rows
        // 14 to 16. With more bands than rows, empty bands are skipped.
        int steps = height / 3;
        if (steps < 0) {
            steps = -steps;
        }
        if (steps < 8) {
            steps = 8;
        }
        k = steps - 1;
        while (k >= 0) {
            int y1 = y + (k * height) / steps;
            int y2 = y + ((k + 1) * height) / steps;
            if (y1 != y2) {
                i = (k * (r2 - r1)) / (steps - 1) + r1;
                int i4 = (k * (g2 - g1)) / (steps - 1) + g1;
                int i5 = (k * (b2 - b1)) / (steps - 1) + b1;

                graphics.setColor(i, i4, i5);
                graphics.fillRect(0, y1, width, (y2 - y1));
            }
            k--;
        }
    }

    /**
     * Same height as a Menu row: small font plus 2.
     */
    public static int getBarHeight() {
        return smallFont.getHeight() + 2;
    }
}
