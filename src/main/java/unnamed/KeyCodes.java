package unnamed;

/**
 * Soft-key codes default to -6 and -7 and are overridden per platform once, when the class loads.
 */
public final class KeyCodes {
    public static int fileOpenCode = -6;
    public static int fileCloseCode = -7;
    public static int platformCode = -1000;

    static {
        String platform = System.getProperty("microedition.platform");
        if (platform != null) {
            String lower = platform.toLowerCase();
            // Ericsson only changes platformCode; the file key codes keep their defaults.
            if (lower.indexOf("ericsson") != -1) {
                platformCode = -11;
            } else if (lower.indexOf("nokia") == -1) {
                try {
                    // A Samsung class being present keeps the defaults; only when it is absent are
                    // Siemens and then Motorola probed.
                    Class.forName("com.samsung.util.Vibration");
                } catch (Throwable t) {
                    try {
                        Class.forName("com.siemens.mp.io.file.FileConnection");
                        fileOpenCode = -1;
                        fileCloseCode = -4;
                    } catch (Throwable t2) {
                        try {
                            Class.forName("com.motorola.io.file.FileConnection");
                            fileOpenCode = -21;
                            fileCloseCode = -22;
                        } catch (Throwable t3) {
                        }
                    }
                }
            }
        }
    }
}
