package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas {

        private int x;
        private int y;
        private String[] menu;
        private Image back;
        private int step;
        private int rowHeight;
        private int ypos;
        private int selected;
        private long lastTapTime;

        public MenuCanvas(Image back2) {
                setFullScreenMode(true);
                x = getWidth();
                y = getHeight();
                back = back2;
                menu = new String[]{Main.name, "Справка", "О программе", "Выход"};
                rowHeight = Ui.plainFont.getHeight();
                ypos = rowHeight * menu.length;
        }

        public final void paint(Graphics g) {
                // The background is centred on the screen.
                g.drawImage(back, x / 2, y / 2, Graphics.HCENTER | Graphics.VCENTER);
                step = 0;
                for (int i = 0; i < menu.length; i++) {
                        // Each row advances step by rowHeight, so the selected row is the one where
                        // step equals selected * rowHeight.
                        if (step == selected * rowHeight) { // selected
                                // The gradient bar starts one pixel wider than the bold label, so
                                // the bar always covers the label.
                                int r1, r2, g1, g2, b1, b2, k = Ui.boldFont.stringWidth(menu[selected]) + 1;
                                r1 = ImageTools.extractChannel(Ui.colorAccent, 'r');
                                r2 = ImageTools.extractChannel(Ui.colorMuted, 'r');
                                g1 = ImageTools.extractChannel(Ui.colorAccent, 'g');
                                g2 = ImageTools.extractChannel(Ui.colorMuted, 'g');
                                b1 = ImageTools.extractChannel(Ui.colorAccent, 'b');
                                b2 = ImageTools.extractChannel(Ui.colorMuted, 'b');
                                // Draws one horizontal band per pixel row of the item height.
                                // rowHeight must be greater than 1, or the interpolation below
                                // divides by zero.
                                for (int q = 0; q < rowHeight; q++) {
                                        for (int q2 = k; q2 < k + rowHeight / 2; q2++) {
                                                // The interpolation runs from r1 at q = 0 to r2 at q
                                                // = rowHeight - 1. For example, with rowHeight =
                                                // 11, r1 = 0 and r2 = 100, q = 5 gives 0 +
                                                // (-5)*100/10 + 100 = 50.
                                                int r = r1 + (q - rowHeight + 1) * (r2 - r1) / (rowHeight - 1) + (r2 - r1);
                                                int gr = g1 + (q - rowHeight + 1) * (g2 - g1) / (rowHeight - 1) + (g2 - g1);
                                                int b = b1 + (q - rowHeight + 1) * (b2 - b1) / (rowHeight - 1) + (b2 - b1);
                                                // A grey line, the mean of the three channels, is
                                                // drawn across the full width first. The coloured
                                                // line is drawn over it afterwards.
                                                int col = (r + gr + b) / 3;
                                                g.setColor(col, col, col);
                                                g.drawLine(0, y / 2 - ypos / 2 + step + 1 + q, x, y / 2 - ypos / 2 + step + 1 + q);
                                                g.setColor(r, gr, b);
                                                // Each row widens by one pixel on each side as q
                                                // grows, which gives the bar slanted ends.
                                                g.drawLine(x / 2 - q2 / 2 - q, y / 2 - ypos / 2 + step + 1 + q, x / 2 + q2 / 2 + q, y / 2 - ypos / 2 + step + 1 + q);                               
                                        }
                                }
                                g.setColor(Ui.colorDark);
                                g.setFont(Ui.boldFont);
                                // The selected label sits one pixel lower than the others.
                                g.drawString(menu[i], x / 2, y / 2 - ypos / 2 + step + 1, Graphics.TOP | Graphics.HCENTER);
                                step += rowHeight;
                        } else {
                                g.setFont(Ui.plainFont);
                                g.setColor(Ui.colorDisabled);
                                g.drawString(menu[i], x / 2, y / 2 - ypos / 2 + step, Graphics.TOP | Graphics.HCENTER);
                                step += rowHeight;
                        }
                }
                Ui.drawFrame(g, Main.name, "★Ок★","Выход");
        }

        /**
         * Index order must match the menu array: 0 opens Menu, 1 shows help, 2 shows about, and 3
         * quits.
         */
        private void activate(int q) {
                if (q == 0) {
                        Main.midlet.dsp.setCurrent(new Menu(back));
                }
                if (q == 1) {
                        new TextViewer(back).show("/txt/help.txt", this, menu[q]);
                }
                if (q == 2) {
                        new TextViewer(back).show("/txt/about.txt", this, menu[q]);
                }
                if (q == 3) {
                        Main.midlet.destroyApp(true);
                }
        }

        public final void keyPressed(int k) {
                int action = 0;
                try {
                        // getGameAction can throw for a key with no game mapping. That key then
                        // counts as action 0 and only the raw-code checks below can match it.
                        action = getGameAction(k);
                } catch (Exception e) {
                }
                // UP and LEFT move the selection up, and DOWN and RIGHT move it down. Both
                // directions wrap around at the ends.
                if (action == UP || action == LEFT) {
                        selected--;
                        if (selected < 0) {
                                selected = menu.length - 1;
                        }
                }
                if (action == DOWN || action == RIGHT) {
                        selected++;
                        if (selected > menu.length - 1) {
                                selected = 0;
                        }
                }
                if (k == KeyCodes.rightSoftKey) {
                        Main.midlet.destroyApp(true);
                }
                // FIRE activates the item, just like the select key.
                if (k == KeyCodes.leftSoftKey || action == FIRE) {
                        activate(selected);
                }
                repaint();
        }

        protected final void pointerPressed(int mx, int my) {
                int barHeight = Ui.getBarHeight();
                // A tap inside the bottom bar, within two bar heights of the left edge, acts as
                // the left soft key. The same region on the right edge exits.
                if (mx < barHeight * 2 && my > y - barHeight) {
                        activate(selected);
                        return;
                }
                if (mx > x - barHeight * 2 && my > y - barHeight) {
                        Main.midlet.destroyApp(true);
                        return;
                }
                int previous = selected;

                // top is the top of the menu block. Example: with top = 100, rowHeight = 20 and my =
                // 145, the tap selects row 2.
                int top = (y / 2 - ypos / 2);
                // A tap outside the block leaves the selection unchanged.
                if (my - top > 0 && my - top < menu.length * rowHeight) {
                        selected = (my - top) / rowHeight;
                }

                // a second tap on the same item within 700 ms activates it
                if (System.currentTimeMillis() - lastTapTime < 700L && previous == selected) {
                        activate(selected);
                }
                // The tap time is recorded after the check, so the first tap never activates an
                // item on its own.
                lastTapTime = System.currentTimeMillis();
                repaint();
        }

        public final void keyRepeated(int k) {
                keyPressed(k);
        }
}
