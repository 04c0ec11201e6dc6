/*
 * Picks the soft-key and back-key codes for the handset when the class loads. It reads the
 * microedition.platform property and then probes for vendor classes. Nokia platforms keep the
 * defaults. On other platforms a Samsung class found keeps the defaults; otherwise a Siemens
 * class, and after that a Motorola class, sets that vendor's soft-key codes.
 */
package unnamed;

public final class KeyCodes {
    public static int leftSoftKey = -6;
    public static int rightSoftKey = -7;
    public static int backKey = -1000;

    static {
        String platform = System.getProperty("microedition.platform");
        if (platform != null) {
            String lower = platform.toLowerCase();
            // Ericsson only changes backKey; the soft-key codes keep their defaults.
            if (lower.indexOf("ericsson") != -1) {
                backKey = -11;
            } else if (lower.indexOf("nokia") == -1) {
                // Class.forName throws when the class is absent, so each catch moves on to the
                // next probe, and the nesting order sets which vendor wins.
                try {
                    Class.forName("com.samsung.util.Vibration");
                } catch (Throwable t) {
                    try {
                        Class.forName("com.siemens.mp.io.file.FileConnection");
                        leftSoftKey = -1;
                        rightSoftKey = -4;
                    } catch (Throwable t2) {
                        try {
                            Class.forName("com.motorola.io.file.FileConnection");
                            leftSoftKey = -21;
                            rightSoftKey = -22;
                        } catch (Throwable t3) {
                        }
                    }
                }
            }
        }
    }
}
