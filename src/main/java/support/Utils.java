/*
 * Final class with no fields or methods; its sole constructor is private.
 */
package support;

public final class Utils {

    /**
     * Do not allow instance creation for this class
     */
    private Utils() {
    }
}
