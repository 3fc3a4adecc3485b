/*
 * Holds two consecutive int constants in the nested ButtonIds. Being compile-time constants, they
 * are inlined into the code that reads them.
 */
package ids;

public final class ViewIds {
    /**
     * Do not allow instance creation for this class
     */
    private ViewIds() {
    }

    public static final class ButtonIds {

        public static final int buttonOk = 0x7f0a03cd;

        public static final int buttonCancel = 0x7f0a03ce;

        /**
         * Do not allow instance creation for this class
         */
        private ButtonIds() {
        }
    }
}
