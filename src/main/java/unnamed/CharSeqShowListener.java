/*
 * Adds nothing to CommonShowListener; showing still themes the dialog's divider.
 */
package unnamed;

public class CharSeqShowListener extends CommonShowListener {
}
