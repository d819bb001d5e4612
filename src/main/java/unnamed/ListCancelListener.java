/*
 * Declares no members, so it behaves exactly as CommonCancelListener does.
 */
package unnamed;

public class ListCancelListener extends CommonCancelListener {
}
