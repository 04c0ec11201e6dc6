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
        private int h3;
        private int ypos;
        private int i;
        private long tm;

        public MenuCanvas(Image back2) {
                setFullScreenMode(true);
                x = getWidth();
                y = getHeight();
                back = back2;
                menu = new String[]{Main.name, "Справка", "О программе", "Выход"};
                h3 = Ui.plainFont.getHeight();
                ypos = h3 * menu.length;
        }

        public final void paint(Graphics g) {
                // Anchor 3 is HCENTER|VCENTER, so the background is centred on the screen.
                g.drawImage(back, x / 2, y / 2, 3);
                step = 0;
                for (int i = 0; i < menu.length; i++) {
                        // Each row advances step by h3, so the selected row is the one where step
                        // equals i * h3.
                        if (step == (int) (this.i * h3)) { // selected
                                // The gradient bar starts one pixel wider than the bold label, so
                                // the bar always covers the label.
                                int r1, r2, g1, g2, b1, b2, k = Ui.boldFont.stringWidth(menu[this.i]) + (int) 1;
                                r1 = ImageTools.extractChannel(Ui.colorAccent, (char) 'r');
                                r2 = ImageTools.extractChannel(Ui.colorMuted, (char) 'r');
                                g1 = ImageTools.extractChannel(Ui.colorAccent, (char) 'g');
                                g2 = ImageTools.extractChannel(Ui.colorMuted, (char) 'g');
                                b1 = ImageTools.extractChannel(Ui.colorAccent, (char) 'b');
                                b2 = ImageTools.extractChannel(Ui.colorMuted, (char) 'b');
                                // Draws one horizontal band per pixel row of the item height. h3
                                // must be greater than 1, or the interpolation below divides by
                                // zero.
                                for (int q = 0; q < h3; q++) {
                                        for (int q2 = (int) k; q2 < k + h3 / 2; q2++) {
                                                // The interpolation runs from r1 at q = 0 to r2 at q
                                                // = h3 - 1. For example, with h3 = 11, r1 = 0 and r2
                                                // = 100, q = 5 gives 0 + (-5)*100/10 + 100 = 50.
                                                int r = r1 + (q - h3 + 1) * (r2 - r1) / (h3 - 1) + (r2 - r1);
                                                int gr = g1 + (q - h3 + 1) * (g2 - g1) / (h3 - 1) + (g2 - g1);
                                                int b = b1 + (q - h3 + 1) * (b2 - b1) / (h3 - 1) + (b2 - b1);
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
                                // Anchor 17 is TOP|HCENTER. The selected label sits one pixel
                                // lower than the others.
                                g.drawString(menu[i], x / 2, y / 2 - ypos / 2 + step + 1, 17);
                                step += h3;
                        } else {
                                g.setFont(Ui.plainFont);
                                g.setColor(Ui.colorDisabled);
                                g.drawString(menu[i], x / 2, y / 2 - ypos / 2 + step, 17);
                                step += h3;
                        }
                }
                Ui.drawFrame(g, Main.name, "★Ок★","Выход");
        }

        /**
         * Index order must match the menu array: 0 opens Menu, 1 shows help, 2 shows about, and 3
         * quits.
         */
        private void activ(int q) {
                if (q == 0) {
                        Main.midlet.dsp.setCurrent(new Menu(back));
                }
                if (q == 1) {
                        TextViewer tv;
                        (tv = new TextViewer(back)).show("/txt/help.txt", this, menu[q]);
                }
                if (q == 2) {
                        TextViewer tv;
                        (tv = new TextViewer(back)).show("/txt/about.txt", this, menu[q]);
                }
                if (q == 3) {
                        Main.midlet.destroyApp(true);
                }
        }

        public final void keyPressed(int k) {
                int keyCode = 0;
                try {
                        // getGameAction can throw for a key with no game mapping. That key then
                        // counts as action 0 and only the raw-code checks below can match it.
                        keyCode = getGameAction(k);
                } catch (Exception e) {
                }
                // The MIDP actions UP (1) and LEFT (2) move the selection up, and DOWN (6) and
                // RIGHT (5) move it down. Both directions wrap around at the ends.
                if (keyCode == 1 || keyCode == 2) {
                        i--;
                        if (i < 0) {
                                i = menu.length - 1;
                        }
                }
                if (keyCode == 6 || keyCode == 5) {
                        i++;
                        if (i > menu.length - 1) {
                                i = 0;
                        }
                }
                if (k == KeyCodes.rightSoftKey) {
                        Main.midlet.destroyApp(true);
                }
                // FIRE (8) activates the item, just like the select key.
                if (k == KeyCodes.leftSoftKey || keyCode == 8) {
                        activ(i);
                }
                repaint();
        }

        protected final void pointerPressed(int mx, int my) {
                int r4 = Ui.getBarHeight();
                // A tap inside the bottom bar, within two bar heights of the left edge, acts as
                // the left soft key. The same region on the right edge exits.
                if (mx < r4 * 2 && my > y - r4) {
                        activ(i);
                        return;
                }
                if (mx > x - r4 * 2 && my > y - r4) {
                        Main.midlet.destroyApp(true);
                        return;
                }
                int z = i;

                // r5 is the top of the menu block. Example: with r5 = 100, h3 = 20 and my = 145,
                // the tap selects row 2.
                int r5 = (y / 2 - ypos / 2);
                // A tap outside the block leaves the selection unchanged.
                if (my - r5 > 0 && my - r5 < menu.length * h3) {
                        i = (my - r5) / h3;
                }

                // a second tap on the same item within 700 ms activates it
                if (System.currentTimeMillis() - tm < (long) 700 && z == i) {
                        activ(i);
                }
                // The tap time is recorded after the check, so the first tap never activates an
                // item on its own.
                tm = System.currentTimeMillis();
                repaint();
        }

        public final void keyRepeated(int k) {
                keyPressed(k);
        }
}
