package unnamed;

/**
 * Mutable point with float coordinates, used for the graph's origin, corners and scroll offset.
 */
public class FloatPoint {
    public float x;
    public float y;

    public FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
