/*
 * An UpdateRequest whose ilt flag is switched on in the constructor and cannot be switched off
 * afterwards through setIltOn.
 */
package com.telsarix.enginesdk.up;

public class DefaultScanConfig extends UpdateRequest {
    public DefaultScanConfig(final UpdateRequest.UpdateRequestBuilder builder) {
        super(builder);
        setIltOn(true);
    }

    @Override
    protected void setIltOn(boolean iltOn) {
        // A false argument is ignored, so the flag set during construction stays on.
        if (iltOn == true) {
            super.setIltOn(iltOn);
        }
    }
}
