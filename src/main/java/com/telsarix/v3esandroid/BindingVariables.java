/*
 * Binding variable IDs; DataBinderMapperImpl turns these same numbers back into names.
 */
package com.telsarix.v3esandroid;

public class BindingVariables {

	public static final int all = 0;

	public static final int browserItem = 1;
}
