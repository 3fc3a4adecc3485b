/*
 * Declares an empty final class in the background scanning package, with no members.
 */
package com.telsarix.enginesdk.back;

public final class PlaceholderA {
}
