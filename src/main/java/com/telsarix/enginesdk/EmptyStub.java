/*
 * Declares a final class with no members, so it cannot be subclassed.
 */
package com.telsarix.enginesdk;

public final class EmptyStub {

}
