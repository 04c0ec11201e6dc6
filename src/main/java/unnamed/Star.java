package unnamed;

/**
 * Three int fields, all zero after construction; the marker byte is ignored.
 */
class Star {

    int x;
    int y;
    int z;

    private Star(byte marker) {
    }

    Star() {
        this((byte) 0);
    }
}
