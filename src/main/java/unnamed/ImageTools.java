package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageTools {

        public static Image adjustBrightness(Image src) {
                // The alpha value is taken with >>> so it stays in 0..255 and is written back
                // unchanged.
                int[] raw = new int[src.getWidth() * src.getHeight()];
                src.getRGB(raw, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
                for (int i = 0; i < raw.length; i++) {
                        int alpha = (raw[i] >>> 24);
                        int red = (raw[i] >> 16) & 0xFF;
                        int green = (raw[i] >> 8) & 0xFF;
                        int blue = raw[i] & 0xFF;
                        // The same Ui.brightness offset is added to each channel, and each result
                        // is clamped to 0..255.
                        red += Ui.brightness;
                        if (red > 255) {
                                red = 255;
                        }
                        if (red < 0) {
                                red = 0;
                        }
                        green += Ui.brightness;
                        if (green > 255) {
                                green = 255;
                        }
                        if (green < 0) {
                                green = 0;
                        }
                        blue += Ui.brightness;
                        if (blue > 255) {
                                blue = 255;
                        }
                        if (blue < 0) {
                                blue = 0;
                        }
                        raw[i] = (alpha << 24) | (red << 16) | (green << 8) | blue;
                }
                return Image.createRGBImage(raw, src.getWidth(), src.getHeight(), true);
        }

        /**
         * The output is (|neww| + 1) wide and (|newh| + 1) high. The variables hold these two
         * values swapped.
         */
        public static Image scaleImage(Image _im, int neww, int newh) {
                // NewWidth holds the target height, newh the target width
                int NewWidth = Math.abs(newh) + 1;
                newh = Math.abs(neww) + 1;

                int OrigWidth = _im.getWidth();
                int OrigHeight = _im.getHeight();

                int[] InputPixels = new int[_im.getWidth() * _im.getHeight()];
                _im.getRGB(InputPixels, 0, _im.getWidth(), 0, 0, _im.getWidth(), _im.getHeight());

                int[] OutputPixels = new int[newh * NewWidth];

                int i, j;

                for (i = 0; i < NewWidth; i++) {
                        int OrigY = OrigHeight * i / NewWidth;

                        for (j = 0; j < newh; j++) {
                                // This uses nearest-neighbour sampling with integer division.
                                // Example: an original width of 100 and an output width of 51 maps
                                // j = 50 to OrigX = 98.
                                int OrigX = OrigWidth * j / newh;

                                OutputPixels[j + i * newh] = InputPixels[OrigX + OrigY * OrigWidth];
                        }
                }
                Image converted = Image.createRGBImage(OutputPixels, newh, NewWidth, true);
                return converted;

        }

        public static int extractChannel(int color, char whichChannel) {
                if (whichChannel == 'a') {
                        return (color >>> 24);
                } else if (whichChannel == 'r') {
                        return (color >> 16) & 0xFF;
                } else if (whichChannel == 'g') {
                        return (color >> 8) & 0xFF;
                } else if (whichChannel == 'b') {
                        return color & 0xFF;
                }
                // Any other channel letter returns the colour unchanged.
                return color;
        }
}
