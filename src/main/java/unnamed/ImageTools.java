/*
 * Builds new images from the ARGB pixel arrays read out of existing ones, either shifting every
 * colour channel by the shared Ui.brightness value or resizing by nearest-neighbour sampling. The
 * two image methods leave the source image untouched and return a new RGB image with alpha
 * processing on. extractChannel splits a packed colour into one component.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageTools {

        /**
         * Reads Ui.brightness on each call, so a new value takes effect only on images built
         * afterwards.
         */
        public static Image adjustBrightness(Image src) {
                int[] raw = new int[src.getWidth() * src.getHeight()];
                src.getRGB(raw, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
                for (int i = 0; i < raw.length; i++) {
                        // The unsigned shift keeps alpha in 0..255 even when the top bit of the
                        // pixel is set.
                        int alpha = (raw[i] >>> 24);
                        int red = (raw[i] >> 16) & 0xFF;
                        int green = (raw[i] >> 8) & 0xFF;
                        int blue = raw[i] & 0xFF;
                        // Each channel is clamped rather than allowed to wrap. For example, red
                        // 250 with brightness 10 gives 260, which is clamped to 255.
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
                        // Alpha is packed back unchanged, so transparency survives the adjustment.
                        raw[i] = (alpha << 24) | (red << 16) | (green << 8) | blue;
                }
                return Image.createRGBImage(raw, src.getWidth(), src.getHeight(), true);
        }

        /**
         * The output is (|neww| + 1) wide and (|newh| + 1) high.
         */
        public static Image scaleImage(Image image, int neww, int newh) {
                // Because of the absolute value, negative sizes give the same output as positive
                // ones.
                int outHeight = Math.abs(newh) + 1;
                int outWidth = Math.abs(neww) + 1;

                int origWidth = image.getWidth();
                int origHeight = image.getHeight();

                int[] inputPixels = new int[image.getWidth() * image.getHeight()];
                image.getRGB(inputPixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

                int[] outputPixels = new int[outWidth * outHeight];

                int i, j;

                for (i = 0; i < outHeight; i++) {
                        // Since i < outHeight, origY always stays below origHeight, so the source
                        // index never runs past the array.
                        int origY = origHeight * i / outHeight;

                        for (j = 0; j < outWidth; j++) {
                                // This uses nearest-neighbour sampling with integer division.
                                // Example: an original width of 100 and an output width of 51 maps
                                // j = 50 to origX = 98.
                                int origX = origWidth * j / outWidth;

                                outputPixels[j + i * outWidth] = inputPixels[origX + origY * origWidth];
                        }
                }
                return Image.createRGBImage(outputPixels, outWidth, outHeight, true);

        }

        /**
         * Takes 'a', 'r', 'g' or 'b' and returns that channel in the range 0..255.
         */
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
                // Any other character falls through here, and the whole packed colour is returned
                // unchanged.
                return color;
        }
}
