/*
 * Maps document URIs from the external storage documents provider to file paths and checks where
 * paths sit relative to the shared Download folder. getPathFromUri turns a document id such as
 * primary:Download/a into a path under Environment.getExternalStorageDirectory(), and the methods
 * taking a Uri call it first and return false when any input or the mapped path is null. The
 * methods taking a path string check that the file exists, resolve its canonical path and compare
 * it with fixed folder lists, by string prefix or by equality.
 */
package com.telsarix.enginesdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class SdCardUtils {
	
	private static final String TAG = "SDCardUtils";
	
	/**
	 * The first entry is resolved once when the class loads; the others are literals compared as
	 * they stand against canonical paths.
	 */
	@SuppressLint("SdCardPath")
	private static final String[] DOWNLOAD_DIRS = {
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
		"/sdcard/Download",
		"/storage/emulated/0/Download",
		"/storage/emulated/legacy/Download",
	};
	
	public static String getPathFromUri(Context context, Uri uri) {
		if (context == null || uri == null) return null;
		
		if (!isExternalStorageUri(uri)) return null;
		
		List<String> paths = uri.getPathSegments();
		String uniqueId = null;

		// A URI ending in children takes its id from the segment before that one: segments tree,
		// primary:Music, document, primary:Music/a, children give primary:Music/a.
		if (paths != null && paths.size() >= 4 && "children".equals(paths.get(paths.size() - 1)))
		{
			uniqueId = paths.get(paths.size() - 2);
		} else if (DocumentsContract.isDocumentUri(context, uri)) {
			uniqueId = DocumentsContract.getDocumentId(uri);
		} else {
			uniqueId = DocumentsContract.getTreeDocumentId(uri);
		}
		
		if (uniqueId == null) return null;
		
		// E.g. primary:Download/x.pdf splits into primary and Download/x.pdf and becomes the
		// external storage directory plus /Download/x.pdf; a bare primary gives the storage root
		// itself.
		String[] split = uniqueId.split(":");
        if (split.length < 1) {
        	SDKLogger.writeLogEntry(TAG, "fail to make path from uri: " + uniqueId + "(" + split.length + ")");
        	return null;
        }
        
        // Only ids on the primary volume are mapped; an id naming any other volume gives null.
        if ("primary".equalsIgnoreCase(split[0]) == false) {
        	return null;
        }
        
        StringBuilder path = new StringBuilder();
        for (int i = 1; i < split.length; i++) {
        	path.append("/").append(split[i]);
        }
        
        return Environment.getExternalStorageDirectory() + path.toString();
	}
	
	/**
	 * Passes path as the candidate child and the URI's mapped path as the directory, so the result
	 * is true when path lies in the folder the URI points to.
	 */
	public static boolean isUriUnderPath(Context context, String path, Uri uri) {
		if (context == null || uri == null) return false;
		String uriPath = getPathFromUri(context, uri);
		if (uriPath == null) return false;
		
		if (isChildPath(path, uriPath)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Both paths must exist, and canonical forms resolve links and .. before the prefix test; a
	 * path equal to the directory also returns true.
	 */
	public static boolean isChildPath(String inputFilePath, String inputDirPath) {
		
		if (isBlank(inputFilePath) || isBlank(inputDirPath)) {
			return false;
		}
		
		File inputfile = new File(inputFilePath);
		if (inputfile.exists() == false) {
			return false;
		}
		
		File dirfile = new File(inputDirPath);
		if (dirfile.exists() == false) {
			return false;
		}
		
		try {
			
			String cpath = inputfile.getCanonicalPath();
			if (cpath.length() == 0) return false;
			if (cpath.endsWith("/")) {
				cpath = cpath.substring(0,  cpath.length() - 1);
			}
			
			String ccpath = dirfile.getCanonicalPath();
			if (ccpath.length() == 0) return false;
			
			if (cpath.startsWith(ccpath)) {
				return true;
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		return false;
	}
	
	/**
	 * Needs something strictly inside a download folder: a path equal to one of them is skipped
	 * and the next folder is tried.
	 */
	public static boolean isPathInDownloadDir(String inputFilePath) {
		
		if (isBlank(inputFilePath)) {
			return false;
		}

		File infile = new File(inputFilePath);
		if (infile.exists() == false) {
			return false;
		}
		
		try {
			
			String cpath = infile.getCanonicalPath();
			if (cpath.length() == 0) return false;
			
			for (String s: DOWNLOAD_DIRS) {
				SDKLogger.writeLogEntry(TAG, cpath + " : " + s);
				if (cpath.equals(s)) {
					continue;
				}
				if (cpath.startsWith(s)) {
					return true;
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		return false;
	}
	
	public static boolean isUriInDownloadDir(Context context, Uri uri) {
		if (context == null || uri == null) return false;
		
		String path = getPathFromUri(context, uri);
		if (path == null) return false;
		
		return isPathInDownloadDir(path);
	}	
	
	public static boolean isUriDownloadDirRoot(Context context, Uri uri) {
		if (context == null || uri == null) return false;
		
		String path = getPathFromUri(context, uri);
		if (path == null) return false;
		
		return isDownloadDirRoot(path);
	}

	/**
	 * Exact match only, after dropping one trailing slash: the Download folder itself returns
	 * true, a file inside it false.
	 */
	public static boolean isDownloadDirRoot(String inputPath) {
		
		if (isBlank(inputPath)) {
			return false;
		}
		
		File infile = new File(inputPath);
		if (infile.exists() == false) {
			return false;
		}
		
		try {
			String cpath = infile.getCanonicalPath();
			if (cpath.length() == 0) return false;
			if (cpath.endsWith("/")) {
				cpath = cpath.substring(0,  cpath.length() - 1);
			}
			
			for (String s: DOWNLOAD_DIRS) {
				SDKLogger.writeLogEntry(TAG, cpath + " : " + s);
				if (cpath.equals(s)) {
					return true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		return false;
	}	
	
	private static boolean isBlank(String string) {
		
		if (string == null) return true;
		if (string.trim().length() == 0) return true;
		return false;
		
	}
	
	public static boolean isExternalStorageUri(Uri uri) {
		// Only the authority is compared, so any URI from that provider passes; uri must not be
		// null, since getAuthority is called on it directly.
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}
	
	/**
	 * Unlike isPathInDownloadDir, the download folder itself also counts here, since an equal path
	 * passes the prefix test.
	 */
	public static boolean isInDownloadDir(String path) {
		
		if (isBlank(path)) {
			return false;
		}
		
		File infile = new File(path);
		if (infile.exists() == false) {
			return false;
		}
		
		try {
			
			String cpath = infile.getCanonicalPath();

			if (cpath.length() == 0) return false;
			
			for (String s: DOWNLOAD_DIRS) {
				SDKLogger.writeLogEntry(TAG, "[isInDownloadDir] " + cpath + " : " + s);
				if (cpath.startsWith(s)) {
					return true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	
		
		return false;
	}
	
	@SuppressLint("SdCardPath")
	public static boolean isParentOfDownloadDir(String path) {
		if (isBlank(path)) {
			return false;
		}
		
		File infile = new File(path);
		if (infile.exists() == false) return false;
		
		SDKLogger.writeLogEntry(TAG, "[isParentOfDownloadDir] inputFilePath : " + path);
		
		final String[] DOWNLOAD_PARENT_DIRS = {
			Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
			"/sdcard",
			"/storage/emulated/0",
			"/storage/emulated/legacy",
			"/",
		};		
		
		try {
			String cpath = infile.getCanonicalPath();
			for (int i = 0; i < DOWNLOAD_PARENT_DIRS.length; i++) {
				if (cpath.equals(DOWNLOAD_PARENT_DIRS[i])) {
					return true;
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
			
		return false;
	}
	
	public static boolean isUriParentOfDownloadDir(Context context, Uri uri) {
		if (context == null || uri == null) return false;
		
		String path = getPathFromUri(context, uri);
		if (path == null) return false;
		
		return isParentOfDownloadDir(path);
	}	
}
