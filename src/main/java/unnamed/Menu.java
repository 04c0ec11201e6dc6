/*
 * Shows a nested list of titles read from .al list files, starting at main.al, and lets the user
 * walk into sub-lists or open any other entry in a TextViewer. Each nesting level keeps its titles
 * and paths in one row of itemTitles and itemNames, indexed by depth. selectionStack remembers
 * which row was opened at each level, so goBack can restore it without re-reading. Key and pointer
 * handlers move selectedIndex, topIndex and scrollOffset, and paint draws the rows with the
 * highlighted one over a gradient. A worker thread slides an over-wide highlighted title back and
 * forth, using the width paint last measured.
 */
package unnamed;

import data.lists.BookListReader;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Menu extends Canvas implements Runnable {
    private String currentPath;
    private int scrollY;
    /**
     * Pixel offset of the highlighted row below the first drawn row. Navigation keeps it equal to
     * (selectedIndex - topIndex) * rowHeight, and paint highlights the row whose y matches it.
     */
    private int scrollOffset;
    private int topIndex;
    private int selectedIndex;
    private int height;
    private int width;
    private int lineHeight;
    private int rowHeight;
    private Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
            Font.SIZE_SMALL);
    private Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
            Font.SIZE_SMALL);
    private static boolean fullScreen;
    /**
     * One row per nesting level, so there are at most ten levels. Loading a level replaces that
     * row with the arrays BookListReader returns.
     */
    private String[][] itemNames;
    private String[][] itemTitles;
    /**
     * Entry k holds the index opened at level k, so the parent path and the frame title can be
     * found again.
     */
    private int[] selectionStack;
    private int depth;
    /**
     * Bold width of the highlighted title, written by paint and read by the marquee thread.
     */
    private int textWidth;
    private Image icon;
    private int scrollX;
    private long lastTapTime;
    private boolean overflow;
    private boolean scrollDirection;
    private Thread worker;
    /** Cleared when the menu is left for the main menu, which ends the marquee thread. */
    private volatile boolean running = true;

    public Menu(Image icon) {
        itemNames = new String[10][50];
        itemTitles = new String[10][50];
        selectionStack = new int[10];
        depth = 0;
        textWidth = 0;
        scrollX = 0;
        overflow = false;
        scrollDirection = true;
        setFullScreenMode(true);
        scrollY = 0;
        scrollOffset = 0;
        topIndex = 0;
        selectedIndex = 0;
        fullScreen = true;
        this.icon = icon;
        worker = new Thread(this);
        currentPath = "main.al";
        width = getWidth();
        height = getHeight();
        rowHeight = smallFont.getHeight() + 2;
        lineHeight = boldFont.getHeight() + 3;
        worker.start();
        loadCurrentList();
    }

    /**
     * Moves scrollX 2 pixels every 100 ms and reverses at either end. A 300-pixel title on a
     * 240-pixel screen steps 0, -2, ... -60 and back. When the title fits, say at 100 pixels, the
     * left limit is +140, so the test fails, the direction flips each tick and scrollX stays 0.
     */
    public final void run() {
        while (running) {
            if (scrollDirection) {
                if (scrollX > -(textWidth - width)) {
                    scrollX -= 2;
                } else {
                    scrollDirection = !scrollDirection;
                }
            } else {
                if (scrollX < 0) {
                    scrollX += 2;
                } else {
                    scrollDirection = !scrollDirection;
                }
            }
            try {
                Thread.sleep(100L);
            } catch (Exception localException) {
            }
            repaint();
        }
    }

    public final void paint(Graphics graphics) {
        setFullScreenMode(fullScreen);
        graphics.drawImage(icon, width / 2, height / 2, 3);
        Graphics gr = graphics;
        Menu menu = this;
        gr.setFont(menu.smallFont);
        // Rows start one lineHeight down, below the title bar; the shift is undone before the
        // frame is drawn.
        gr.translate(0, menu.lineHeight);
        menu.scrollY = 0;
        for (int index = menu.topIndex; index < menu.itemTitles[menu.depth].length; index++) {
            if (menu.scrollY == menu.scrollOffset) {
                int r1 = ImageTools.extractChannel(Ui.colorAccent, 'r');
                int r2 = ImageTools.extractChannel(Ui.colorMuted, 'r');
                int g1 = ImageTools.extractChannel(Ui.colorAccent, 'g');
                int g2 = ImageTools.extractChannel(Ui.colorMuted, 'g');
                int b1 = ImageTools.extractChannel(Ui.colorAccent, 'b');
                int b2 = ImageTools.extractChannel(Ui.colorMuted, 'b');

                int textLeft = menu.boldFont.stringWidth(menu.itemTitles[menu.depth][menu.selectedIndex]) + 1;

                // For scan line i2 the colour runs from colorAccent at i2 = 0 to colorMuted at i2
                // = rowHeight - 1. At the top the two (r2 - r1) terms cancel and leave r1; at the
                // bottom the middle term is 0 and r1 + (r2 - r1) gives r2. Each pass draws the
                // line full width in the grey average, then centred in colour, widening one pixel
                // per side per line. The inner loop redraws with growing width, so the pass with
                // the largest i3 is what remains.
                for (int i2 = 0; i2 < menu.rowHeight; i2++) {
                    for (int i3 = textLeft; i3 < textLeft + menu.rowHeight / 2; i3++) {
                        int i4 = r1 + (i2 - menu.rowHeight + 1) * (r2 - r1) / (menu.rowHeight - 1) + (r2 - r1);
                        int i5 = g1 + (i2 - menu.rowHeight + 1) * (g2 - g1) / (menu.rowHeight - 1) + (g2 - g1);
                        int i6 = b1 + (i2 - menu.rowHeight + 1) * (b2 - b1) / (menu.rowHeight - 1) + (b2 - b1);
                        int i7 = (i4 + i5 + i6) / 3;
                        gr.setColor(i7, i7, i7);
                        gr.drawLine(0, menu.scrollY + 1 + i2, menu.width, menu.scrollY + 1 + i2);
                        gr.setColor(i4, i5, i6);
                        gr.drawLine(menu.width / 2 - i3 / 2 - i2, menu.scrollY + 1 + i2, menu.width / 2 + i3 / 2 + i2, menu.scrollY + 1 + i2);
                    }
                }
                gr.setColor(Ui.colorDark);
                gr.setFont(menu.boldFont);
                // Titles that fit are centred (TOP|HCENTER); wider ones start at scrollX
                // (TOP|LEFT) so the marquee can slide them.
                menu.textWidth = menu.boldFont.stringWidth(menu.itemTitles[menu.depth][index]);
                if (menu.textWidth < menu.width) {
                    menu.overflow = false;
                    gr.drawString(menu.itemTitles[menu.depth][index], menu.width / 2, menu.scrollY + 1, 17);
                } else {
                    menu.overflow = true;
                    gr.drawString(menu.itemTitles[menu.depth][index], menu.scrollX, menu.scrollY + 1, 20);
                }
                menu.scrollY += menu.rowHeight;

            } else {
                gr.setColor(Ui.colorDisabled);
                gr.setFont(menu.smallFont);
                gr.drawString(menu.itemTitles[menu.depth][index], menu.width / 2, menu.scrollY + 1, 17);
                menu.scrollY += menu.rowHeight;
            }
        }
        gr.translate(0, -menu.lineHeight);
        // At the root the frame shows Main.name; deeper, it shows the title of the entry opened in
        // the level below.
        if (currentPath.equals("main.al")) {
            Ui.drawFrame(graphics, Main.name, "\u2605\u041e\u043a", "\u2606\u041d\u0430\u0437\u0430\u0434");
        } else {
            Ui.drawFrame(graphics, itemTitles[depth - 1][selectionStack[depth - 1]], "\u2605\u041e\u043a", "\u2606\u041d\u0430\u0437\u0430\u0434");
        }
    }

    /**
     * Lists are read only for .al paths, compared case-insensitively; otherwise the row at depth
     * stays as it was.
     */
    private void loadCurrentList() {
        if (currentPath.toLowerCase().endsWith(".al")) {
            itemTitles[depth] = BookListReader.readTitles(currentPath);
            itemNames[depth] = BookListReader.readPaths(currentPath);
        }
    }

    /**
     * Leaving a level needs no reload, because opening a sub-list only wrote the row above, so the
     * parent's arrays are still in place. currentPath becomes the entry that opened the parent, or
     * main.al at depth 0. The highlight returns to the row that was opened, with topIndex 0. At
     * the root the marquee thread is stopped and a MenuCanvas is shown.
     */
    private void goBack() {
        if ((!currentPath.equals("main.al")) && (depth != 0)) {
            depth -= 1;
            if (depth > 0) {
                currentPath = itemNames[depth - 1][selectionStack[depth - 1]];
            }
            if (depth == 0) {
                currentPath = "main.al";
            }
            scrollOffset = (selectionStack[depth] * rowHeight);
            selectedIndex = selectionStack[depth];
            topIndex = 0;
        } else {
            running = false;
            Main.midlet.dsp.setCurrent(new MenuCanvas(icon));
        }
    }

    /**
     * An .al entry becomes a new level. Its index is stored at the current depth before depth
     * grows, so loadCurrentList fills the next row and the selection starts at the top. Any other
     * entry goes by path and title to a new TextViewer, which becomes current.
     */
    private void openItem(int index) {
        TextViewer viewer;
        // An empty list has nothing to open, as up and down have nothing to move to.
        if (itemNames[depth].length == 0) {
            return;
        }
        if (itemNames[depth][index].toLowerCase().endsWith(".al")) {
            currentPath = itemNames[depth][index];
            selectionStack[depth] = (index);
            depth += 1;
            loadCurrentList();
            selectedIndex = 0;
            topIndex = 0;
            scrollOffset = 0;


        } else {

            (viewer = new TextViewer(icon)).show(itemNames[depth][index], this, itemTitles[depth][index]);
            Main.midlet.dsp.setCurrent(viewer);
        }
    }

    public final void keyPressed(int keyCode) {
        scrollX = 0;
        scrollDirection = true;
        int gameAction;
        // getGameAction may throw for codes that are not valid keys; those count as no game
        // action.
        try {
            gameAction = getGameAction(keyCode);
        } catch (Exception localException) {
            gameAction = 0;
        }
        if (keyCode == KeyCodes.leftSoftKey) {
            openItem(selectedIndex);
        }
        if ((keyCode == KeyCodes.rightSoftKey) || (keyCode == KeyCodes.backKey) || (keyCode == '0')) {
            goBack();
        }
        switch (gameAction) {
            case UP:
            case LEFT: {
                Menu menu = this;
                if (menu.itemTitles[menu.depth].length > 0) {
                    // Up from the first item wraps to the last. The list area holds (height -
                    // 2*lineHeight)/rowHeight rows: with height 320, lineHeight 17 and rowHeight
                    // 16 that is 17. A 25-item list then gets topIndex 25 - 17 + 1 = 9 and
                    // scrollOffset (24 - 9)*16 = 240.
                    if (menu.selectedIndex == 0) {
                        menu.selectedIndex = (menu.itemTitles[menu.depth].length - 1);
                        if (menu.itemTitles[menu.depth].length > (menu.height - 2 * menu.lineHeight) / menu.rowHeight) {
                            menu.topIndex = (menu.itemTitles[menu.depth].length - (menu.height - 2 * menu.lineHeight) / menu.rowHeight + 1);
                            menu.scrollOffset = ((menu.itemTitles[menu.depth].length - 1 - menu.topIndex) * menu.rowHeight);
                        } else {
                            menu.scrollOffset = ((menu.itemTitles[menu.depth].length - 1) * menu.rowHeight);
                        }
                    } else {
                        if ((menu.scrollOffset == 0) & (menu.selectedIndex > 0)) {
                            menu.topIndex -= 1;
                            menu.selectedIndex -= 1;
                        } else if (menu.scrollOffset > 0) {
                            menu.scrollOffset -= menu.rowHeight;
                            menu.selectedIndex -= 1;
                        }
                    }
                }
                break;
            }
            case DOWN:
            case RIGHT: {
                Menu menu = this;
                if (menu.itemTitles[menu.depth].length > 0) {
                    if (menu.selectedIndex == menu.itemTitles[menu.depth].length - 1) {
                        menu.scrollOffset = 0;
                        menu.selectedIndex = 0;
                        menu.topIndex = 0;
                    } else if (menu.selectedIndex > (menu.height - 2 * menu.lineHeight) / menu.rowHeight - 3) {
                        // Near the bottom the highlight moves until its offset reaches height -
                        // 2*lineHeight - 2*rowHeight, then topIndex advances instead. With the
                        // sizes above the limit is 254: from 240 the highlight steps to 256, and
                        // later presses scroll the list.
                        if (menu.scrollOffset >= menu.height - 2 * menu.lineHeight - 2 * menu.rowHeight) {
                            menu.topIndex += 1;
                            menu.selectedIndex += 1;

                        } else {
                            menu.selectedIndex += 1;
                            menu.scrollOffset += menu.rowHeight;
                        }
                    } else {
                        menu.scrollOffset += menu.rowHeight;
                        menu.selectedIndex += 1;

                    }
                }
                break;

            }
            case FIRE:
                openItem(selectedIndex);
                break;
            default:
                break;
        }
        switch (keyCode) {
            // Toggles full screen here and on the main canvas, then refreshes the sizes here and
            // in Ui, whose bars are placed from Ui.screenWidth and Ui.screenHeight.
            case KEY_POUND:
                fullScreen = !fullScreen;
                setFullScreenMode(fullScreen);
                Main.midlet.cnv.setFullScreenMode(fullScreen);
                Ui.screenWidth = (width = getWidth());
                Ui.screenHeight = (height = getHeight());
                break;

        }
        repaint();
    }

    protected final void pointerPressed(int pointerX, int pointerY) {
        int barHeight = Ui.getBarHeight();

        if (pointerX < barHeight * 2 && pointerY > this.height - barHeight) {
            openItem(this.selectedIndex);
        } else if (pointerX > this.width - barHeight * 2 && pointerY > this.height - barHeight) {
            goBack();
        } else {
            // A tap below the bar on an existing row selects it relative to topIndex; other taps
            // keep the selection. A second tap within 700 ms that leaves the same index selected
            // opens it, which includes a tap outside the rows.
            int previous = this.selectedIndex;

            int relY = pointerY - barHeight;
            if (relY > 0 && relY < (this.itemTitles[this.depth].length - this.topIndex) * this.rowHeight) {
                this.selectedIndex = this.topIndex + (relY / this.rowHeight);
                this.scrollOffset = (relY / this.rowHeight * this.rowHeight);
            }
            if (System.currentTimeMillis() - this.lastTapTime < 700L
                    && previous == this.selectedIndex) {
                openItem(this.selectedIndex);
            }
            this.lastTapTime = System.currentTimeMillis();
        }
        repaint();
    }

    /**
     * Held keys repeat the whole key handling, soft keys included.
     */
    public final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

}
