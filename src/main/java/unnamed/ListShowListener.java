/*
 * Declares no members, so it behaves exactly as CommonShowListener does.
 */
package unnamed;

public class ListShowListener extends CommonShowListener {
}
