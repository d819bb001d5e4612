/*
 * Adds nothing to CommonShowListener; showing the multi-choice dialog is handled entirely by that
 * base class.
 */
package unnamed;

public class MultiChoiceShowListener extends CommonShowListener {
}
