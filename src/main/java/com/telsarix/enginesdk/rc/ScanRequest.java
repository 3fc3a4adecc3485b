/*
 * Describes one scan: an Android Context, option and detection bit masks, an interval, a
 * check-property map, scope, level, priority, an enabled flag and a JSON requestor string. Builder
 * validates property keys, clamps the interval and fills in defaults. After construction only the
 * flags, scope, level and priority can change. getName and getShortName parse the requestor on
 * each call to derive a name and rewrite web-type names.
 */
package com.telsarix.enginesdk.rc;

import android.content.Context;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.telsarix.enginesdk.FileUtils;
import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.SignatureRequest;

import java.util.HashMap;

import org.json.JSONObject;

public class ScanRequest {
	final Context context;
	final int options;
	final int interval;
	int detectionFlags;
	final HashMap<String, String> checkProperties;
	int scope;
	String requestor;
	int level;
	final boolean enabled;
	int priority;

	/**
	 * Returns null when requestor is null, is not valid JSON, or lacks the key, because getString
	 * throws for a missing key. Each failure is logged with the raw requestor.
	 */
	private String readJsonField(String name) {
		if (this.requestor == null) {
			return null;
		} else {
			try {
				JSONObject requestorJson = new JSONObject(this.requestor);
				return requestorJson.getString(name);
			} catch (Throwable e) {
				SDKLogger.writeLogEntry(ScanRequest.class.getSimpleName(), "Fail to parse (" + name + ") originalRequestor: " + this.requestor);
				return null;
			}
		}
	}

	/**
	 * Bitwise OR, so bits already set stay set: the default 7 with 8 added gives 15.
	 */
	public void addFlags(int flags){
		this.detectionFlags |= flags;
	}

	public int getLevel() {
		return this.level;
	}

	public HashMap<String, String> getCheckProperties() {
		return this.checkProperties;
	}

	public int getDetectionFlags() {
		return this.detectionFlags;
	}

	public Context getContext() {
		return this.context;
	}

	public int getInterval() {
		return this.interval;
	}

	public int getOptions() {
		return this.options;
	}

	public String getRequestor() {

		return this.requestor;

	}

	/**
	 * For a web-type requestor, one trailing slash is cut, the first colon-and-digits run is
	 * removed, and slashes become underscores. For example, "host:8080/a/" becomes "host/a" and
	 * then "host_a".
	 */
	public String getName() {
		String n = this.readJsonField("name");

		if (n == null) {
			return null;
		} else {
			if (FileUtils.safeEquals(this.readJsonField("type"), "web")) {
				if (n.endsWith("/")) {
					n = n.substring(0, n.length() - 1);
				}

				n = n.replaceFirst(":\\d+", "").replace("/", "_");
			}

			return n;
		}
	}

	/**
	 * Web names are rewritten as in getName and keep their first count characters; other names
	 * keep their last count characters, so "abcdef" with count 3 gives "def". A negative count
	 * makes substring throw.
	 */
	public String getShortName(int count) {

		String n = this.readJsonField("name");

		if (n == null) {
			return null;
		} else {
			if (FileUtils.safeEquals(this.readJsonField("type"), "web")) {
				if (n.endsWith("/")) {
					n = n.substring(0, n.length() - 1);
				}

				n = n.replaceFirst(":\\d+", "").replace("/", "_");
				if (n.length() > count) {
					n = n.substring(0, count);
				}

				return n;
			} else {
				return n.length() > count ? n.substring(n.length() - count) : n;
			}
		}

	}

	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * Clears only the given bits: from 7, removeFlags(2) leaves 5.
	 */
	public void removeFlags(int flags) {
		this.detectionFlags &= ~flags;
	}

	/**
	 * Keeps the scope only when a non-null SignatureRequest reports isFlag() true; every other
	 * case resets it to 0.
	 */
	public void setScope(SignatureRequest signatureRequest, int scope) {
		if (signatureRequest != null && signatureRequest.isFlag()) {
			this.scope = scope;
		} else {
			this.scope = 0;
		}
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * Builder has no scope or priority, so requests built this way keep scope 0 and priority -1.
	 * The Builder's map is shared rather than copied, so later putProperty calls on the same
	 * Builder show up here.
	 */
	private ScanRequest(Builder builder) {
		this.scope = 0;
		this.requestor = null;
		this.level = 1;
		this.priority = -1;
		this.context = builder.context;
		this.options = builder.options;
		this.interval = builder.interval;
		this.detectionFlags = builder.detectionFlags;
		this.checkProperties = builder.checkProperties;
		this.requestor = builder.requestor;
		this.level = builder.level;
		this.enabled = builder.enabled;
	}

	/**
	 * Sets every field directly with no validation. SymbolRegistrar relies on this to give each
	 * field a distinct sample value.
	 */
	ScanRequest(Context aContext, int aOptions, int aInterval, int aDetectionFlags, HashMap<String, String> aCheckProperties, int aScope, String aRequestor, int aLevel, boolean aEnabled, int aPriority) {
		this.scope = 0;
		this.requestor = null;
		this.level = 1;
		this.priority = -1;
		this.context = aContext;
		this.options = aOptions;
		this.interval = aInterval;
		this.detectionFlags = aDetectionFlags;
		this.checkProperties = aCheckProperties;
		this.scope = aScope;
		this.requestor = aRequestor;
		this.level = aLevel;
		this.enabled = aEnabled;
		this.priority = aPriority;
	}

	public static class Builder {
		private int options = 0;
		private int interval = 0;
		private int detectionFlags = 7;
		private HashMap<String, String> checkProperties = new HashMap<String, String>();
		private String requestor = null;
		private int level = 1;
		private boolean enabled = true;

		private Context context;

		public Builder(@NonNull Context context) {
			this.context = context;
		}

		public ScanRequest build() {
			if (context == null) {
				throw new IllegalStateException("context null");
			}

			return new ScanRequest(this);
		}

		public Builder setEnabled(boolean aEnabled) {
			this.enabled = aEnabled;
			return this;
		}

		public Builder setLevel(@IntRange(from = 1L, to = 2L) int aLevel) {
			this.level = aLevel;
			return this;
		}

		public Builder putProperty(String aPropertyName, String aPropertyValue) {
			// Accepts only these three keys, and a repeated key replaces its earlier value. Any
			// other key throws IllegalArgumentException, and a null name throws
			// NullPointerException.
			if(aPropertyName.equals("detect-selfdebugger") || aPropertyName.equals("default-scope") || aPropertyName.equals("detect-remoteapp")){
				this.checkProperties.put(aPropertyName, aPropertyValue);
				return this;
			} else {
				throw new IllegalArgumentException("Invalid check property key");
			}

		}

		public Builder addDetectionFlag(@IntRange(from = 1L) int aFlag) {
			this.detectionFlags |= aFlag;
			return this;
		}

		/**
		 * Clamps instead of rejecting, so 3 becomes 5 and 900 becomes 600. If this is never
		 * called, the interval stays 0.
		 */
		public Builder setInterval(@IntRange(from = 5L, to = 600L) int aInterval) {
			if (aInterval < 5) {
				this.interval = 5;
			} else if (aInterval > 600) {
				this.interval = 600;
			} else {
				this.interval = aInterval;
			}

			return this;
		}

		public Builder addOption(@IntRange(from = 0L) int options) {
			this.options |= options;
			return this;
		}

		public Builder setRequestor(String aRequestor) {
			this.requestor = aRequestor;
			return this;
		}
	}
}
