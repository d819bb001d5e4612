/*
 * Adds nothing to CommonCancelListener; cancelling the multi-choice dialog behaves exactly as that
 * base class does.
 */
package unnamed;

public class MultiChoiceCancelListener extends CommonCancelListener {
}
