package com.telsarix.enginesdk;

public final class BuildConfig { 
	public static final boolean DEBUG = false; 
	public static final String APPLICATION_ID = "com.telsarix.enginesdk"; 
	public static final String BUILD_TYPE = "release"; 
}
