/*
 * Declares nothing; it acts exactly as MultiChoiceOkListener.
 */
package unnamed;

public class TitledMultiChoiceOkListener extends MultiChoiceOkListener {
}
