/*
 * Clamps an integer into an inclusive range.
 */
package unnamed;

class RangeUtils {
    /**
     * For example, clamp(15, 0, 10) gives 10 and clamp(-3, 0, 10) gives 0.
     */
    static int clamp(int value, int min, int max) {
        return value > max ? max : value < min ? min : value;
    }
}
