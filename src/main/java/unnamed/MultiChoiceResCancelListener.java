/*
 * Adds nothing to CommonCancelListener; cancelling this resource-based multi-choice dialog behaves
 * exactly as the base class does.
 */
package unnamed;

public class MultiChoiceResCancelListener extends CommonCancelListener {
}
