package com.telsarix.enginesdk;

import android.content.ContextWrapper;

/**
 * Sample value that the symbol registries put in a request's Context field, so that the field
 * can be told apart from the others by identity.
 */
public class SampleContext extends ContextWrapper {
    public SampleContext() {
        super(null);
    }
}
