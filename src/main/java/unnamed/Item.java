package unnamed;

public final class Item {
    public String label;
    public int index;
    public int rowStart;
    public int rowEnd;

    /**
     * Protected, so instances come only from this package or subclasses. Fields start at null and
     * zero.
     */
    protected Item() {
    }
}
