/*
 * Declares nothing; it acts exactly as CommonCancelListener.
 */
package unnamed;

public class TitledSingleChoiceCancelListener extends CommonCancelListener {
}
