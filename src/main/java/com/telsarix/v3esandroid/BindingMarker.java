/*
 * Empty class that exists only to carry the BindingBuildInfo annotation.
 */
package com.telsarix.v3esandroid;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class BindingMarker {
}
