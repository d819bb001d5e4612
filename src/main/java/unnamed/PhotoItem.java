package unnamed;

/**
 * One picked photo placed into a day group.
 */
public class PhotoItem {
    public String path;
    public int width;
    public int height;
    public long time;

    /**
     * The owner argument is not used; callers pass null.
     */
    public PhotoItem(Object owner) {
    }
}
