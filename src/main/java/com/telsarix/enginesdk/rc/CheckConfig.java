/*
 * Holds an Android Context and an integer mode that never change after construction. Instances
 * come from Builder or, inside the package, from the two-argument constructor.
 */
package com.telsarix.enginesdk.rc;

import android.content.Context;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

public class CheckConfig {
	final Context context;
	final int mode;

	public int getMode() {
		return this.mode;
	}

	public Context getContext() {
		return this.context;
	}

	private CheckConfig(CheckConfig.Builder builder) {
		this.context = builder.context;
		this.mode = builder.mode;
	}

	/**
	 * This package constructor skips the Builder's null check. SymbolRegistrar uses it with a
	 * sample context and mode 0.
	 */
	CheckConfig(Context context, int mode) {
		this.context = context;
		this.mode = mode;
	}

	public static class Builder {
		/**
		 * Stays 0 unless setMode is called, so a built config can carry mode 0.
		 */
		private int mode = 0;
		private Context context;

		public Builder(@NonNull Context context) {
			this.context = context;
		}

		public CheckConfig build() {
			if (this.context == null) {
				throw new IllegalStateException("context null");
			}

			return new CheckConfig(this);
		}

		public CheckConfig.Builder setMode(@IntRange(from = 1L) int mode) {
			this.mode = mode;
			return this;
		}
	}
}
