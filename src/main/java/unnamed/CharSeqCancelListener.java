/*
 * Adds nothing to CommonCancelListener; cancelling still frees the BTDialog guard.
 */
package unnamed;

public class CharSeqCancelListener extends CommonCancelListener {
}
