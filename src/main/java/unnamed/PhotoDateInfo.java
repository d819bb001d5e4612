package unnamed;

/**
 * Date of one picked file: its index in the caller's parallel arrays, its time and its calendar
 * day.
 */
public class PhotoDateInfo {
    public int index;
    public long time;
    public int year;
    public int month;
    public int day;

    /**
     * The owner argument is not used; callers pass null.
     */
    public PhotoDateInfo(Object owner) {
    }
}
