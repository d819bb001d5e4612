/*
 * Declares nothing; it acts exactly as CommonShowListener.
 */
package unnamed;

public class SingleChoiceShowListener extends CommonShowListener {
}
