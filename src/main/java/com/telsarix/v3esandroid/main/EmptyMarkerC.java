/*
 * Declares a final class with no members and no behavior.
 */
package com.telsarix.v3esandroid.main;

public final class EmptyMarkerC {
}
