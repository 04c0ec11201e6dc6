package unnamed;

/**
 * Three int fields, all zero after construction; the marker byte is ignored.
 */
class Star {

    int first;
    int second;
    int third;

    private Star(byte marker) {
    }

    Star() {
        this((byte) 0);
    }
}
