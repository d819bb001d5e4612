/*
 * Declares nothing; it acts exactly as CommonShowListener.
 */
package unnamed;

public class TitledMultiChoiceShowListener extends CommonShowListener {
}
