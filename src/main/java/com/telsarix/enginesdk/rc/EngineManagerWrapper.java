/*
 * Exposes the native methods of the EngineManager library as public methods. Each one passes its
 * arguments straight through and returns the native int result unchanged. Several wrappers differ
 * only in the constant they pass: getInfo and getExtendedInfo both call j, with 1 and 4. The
 * library loads when the class is initialised, and the constructor accepts only a tag whose class
 * is exactly RootCheckEngine.
 */
package com.telsarix.enginesdk.rc;

import com.telsarix.enginesdk.RootCheckEngine;
import com.telsarix.enginesdk.ScanConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public class EngineManagerWrapper {
	private native int ah(int key, String propName, String value);
	private native int an(Object engineOption, Object callback);
	private native int ap(Object contextHolder, StringBuffer info);
	private native int aq(String key, StringBuffer value);
	private native int ar(String name, StringBuffer info);
	private native int as(Object contextHolder, StringBuffer info);
	private native int at(Object contextHolder, String info);
	private native int au();
	private native int av(int option);
	private native int aw(Object scanConfig);
	private native int ax(Object checkConfig, HashMap<Integer, ArrayList<String>> map);
	private native int j(int mode, StringBuffer buffer);
	private static native String o();
	private native int q(int mode);
	private native int s(int mode, TreeMap<String, String> map);

	private native int t(int mode);
	private native int u(int mode);
	private native int v(int mode);

	public static String getVersion() {
		return o();
	}

	public int scan(ScanRequest options, RootCheckInfo info) {
		return an(options, info);
	}

	public int scanWithResults(CheckConfig checkConfig, HashMap<Integer, ArrayList<String>> resultMap) {
		return ax(checkConfig, resultMap);
	}

	public int getInfo(StringBuffer sb) {
		return j(1, sb);
	}

	public int getInfoWithContext(ContextHolder contextHolder, StringBuffer sb) {
		return ap(contextHolder, sb);
	}

	@Deprecated
	public int getLegacyStatus() {
		return u(1);
	}

	@Deprecated
	public int getLegacyInfo() {
		return t(1);
	}

	public int getExtendedInfo(StringBuffer sb) {
		return j(4, sb);
	}

	public int getExtendedInfoWithContext(ContextHolder contextHolder, StringBuffer sb) {
		return as(contextHolder, sb);
	}

	public int getInfoByKey(String key, StringBuffer sb) {
		return aq(key, sb);
	}

	public int getNamedInfo(String name, StringBuffer sb) {
		return ar(name, sb);
	}

	/**
	 * Calls s twice on the same map, first with 5 and then with 1. The first call's result is
	 * discarded and only the second call's result is returned.
	 */
	public int collectStatuses(TreeMap<String, String> map) {
		s(5, map);
		return s(1, map);
	}

	public int loadEngine(String libPath, String codePath) {
		return ah(1, libPath, codePath);
	}

	public int getCheckResult(ScanConfig scanOption) {
		return aw(scanOption);
	}

	public int getStatus() {
		return v(1);
	}

	public int applyOption(int propFlags) {
		return av(propFlags);
	}

	public int stopCheck() {
		return au();
	}

	public int unloadEngine() {
		return q(1);
	}

	public int getInfoForContext(ContextHolder contextHolder, String type) {
		return at(contextHolder, type);
	}

	/**
	 * The check compares exact classes, so a subclass of RootCheckEngine is rejected as well, and
	 * a null tag throws NullPointerException from getClass.
	 */
	public EngineManagerWrapper(final Object tag) {
		if (tag.getClass() != RootCheckEngine.class) {
			throw new UnsupportedOperationException("Cannot create EngineManagerWrapper instance.");
		}
	}

	static {
		// Runs once, on class initialisation. If the library cannot be found, System.loadLibrary
		// throws UnsatisfiedLinkError and none of the native methods here can be used.
		System.loadLibrary("EngineManager");
	}
}
