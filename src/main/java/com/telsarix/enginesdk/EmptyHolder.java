/*
 * Final class with no fields or methods beyond the default constructor.
 */
package com.telsarix.enginesdk;

public final class EmptyHolder {
}
