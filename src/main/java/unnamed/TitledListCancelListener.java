/*
 * Declares nothing; it acts exactly as CommonCancelListener.
 */
package unnamed;

public class TitledListCancelListener extends CommonCancelListener {
}
