/*
 * Wraps one Android Context. Builder rejects a null context at once, while the package constructor
 * leaves the field null so it can be assigned directly.
 */
package com.telsarix.enginesdk.rc;

import android.content.Context;

import androidx.annotation.NonNull;

public class ContextHolder {

	Context context;

	public Context getContext() {
		return this.context;
	}

	ContextHolder() {

	}

	private ContextHolder(ContextHolder.Builder builder) {
		this.context = builder.context;
	}

	public static class Builder {

		private Context context;

		public Builder(@NonNull Context context) throws IllegalArgumentException {
			if (context == null) {
				throw new IllegalArgumentException("context cannot be null.");
			}

			this.context = context;
		}

		public ContextHolder build() {
			return new ContextHolder(this);
		}
	}
}
