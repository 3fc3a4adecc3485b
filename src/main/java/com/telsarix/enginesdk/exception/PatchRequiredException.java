package com.telsarix.enginesdk.exception;

/**
 * Thrown when a native engine reports that its local files need a patch (-401).
 */
public class PatchRequiredException extends Exception {
    public PatchRequiredException(String message) {
        super(message);
    }
}
