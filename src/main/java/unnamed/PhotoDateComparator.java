package unnamed;

import java.util.Comparator;

/**
 * Orders picked files oldest first; equal times keep their original order.
 */
public class PhotoDateComparator implements Comparator<PhotoDateInfo> {
    @Override
    public int compare(PhotoDateInfo a, PhotoDateInfo b) {
        if (a.time != b.time) {
            return a.time < b.time ? -1 : 1;
        }
        return Integer.compare(a.index, b.index);
    }
}
