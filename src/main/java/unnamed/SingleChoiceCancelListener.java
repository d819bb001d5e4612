/*
 * Declares nothing; it acts exactly as CommonCancelListener.
 */
package unnamed;

public class SingleChoiceCancelListener extends CommonCancelListener {
}
