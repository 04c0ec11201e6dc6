package unnamed;

/**
 * Three int fields, all zero after construction.
 */
class Star {

    int x;
    int y;
    int z;
}
