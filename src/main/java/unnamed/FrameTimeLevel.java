package unnamed;

/**
 * The four bands don't overlap and together cover every value. Negatives count as fast.
 */
public class FrameTimeLevel {

    // 快, <200ms
    public static boolean isFast(long ms) {
        return ms < 200L;
    }

    // 正常 >=200ms  < 500ms
    public static boolean isNormal(long ms) {
        return ms >= 200L && ms < 500L;
    }

    // 慢 >= 500ms < 1000ms
    public static boolean isSlow(long ms) {
        return ms >= 500L && ms < 1000L;
    }


    public static boolean isFrozen(long ms) {
        return ms >= 1000L; // 冻结, >= 1000ms
    }
}
