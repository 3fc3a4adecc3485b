package com.telsarix.enginesdk.antivirus;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telsarix.enginesdk.FileUtils;

import storage.StorageAccessManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Scan request. scanMode chooses the target kind: 2 for URIs, 1 for a path, 0 for neither.
 * scanModeOption keeps the mode in its low byte and the MDTI option in bit 0x100.
 */
public class ListScanElement extends CloudScanRequest {

	int scanModeOption = 0;

	/**
	 * Creates an instance that describes information for scanning.
	 *
	 */
	ListScanElement() {
	}

	/** find out if collect store info object */
	boolean collectStoreInfo = false;

	/** down dir scan flag */
	int downDirScan = 0;

	String[] mdtiExcludeList = null;

	/** Array of target uri object */
	Uri[] targetUris = null;

	/** Scan-Options object */
	StorageAccessManager scanOptions = null;

	/** Scan-Targeted path object */
	String targetPath = null;

	int applicationScope;

	/** scan malware flag */
	int scanMal = 1;

	boolean scanStoreInfo = true;

	/** MDTI service number */
	int mdtiServiceNumber = 0;

	/** FdDetachCallback object */
	FdDetachCallback tracker;

	/** target index */
	private int targetIndex = -1;

	/**
	 * whether collect store info
	 *
	 * @return boolean
	 */
	public boolean isCollectStoreInfo() {
		return collectStoreInfo;
	}

	/**
	 * set MDTI Service number
	 *
	 * @param serviceNumber
	 */
	public void setMdtiServiceNumber(int serviceNumber) {
		this.mdtiServiceNumber = serviceNumber;
	}

	/**
	 * Set ScanMode`s Option, keeping the upper byte
	 *
	 */
	public void setMdtiMode(@IntRange(from = 0, to = 2) int mode) {
		// The new mode replaces the low byte while bits 0xff00 are kept, e.g. 0x101 set to 2
		// becomes 0x102.
		this.scanModeOption = mode | (this.scanModeOption & 0xff00);
	}

	/**
	 * Set scan malware flag
	 *
	 */
	public void setScanMalware(boolean scanMalware) {
		this.scanMal = scanMalware ? 1 : 0;
	}

	/**
	 * single setting, scanMode is SCAN_MODE_URI
	 *
	 */
	public void addTargetUri(Uri uri) {
		// Grows the array by one each call by copying; an empty or null array starts a new one.
		if (targetUris == null || targetUris.length <= 0) {
			targetUris = new Uri[]{uri};
		} else {
			List<Uri> uriList = new ArrayList<>(Arrays.asList(targetUris));
			uriList.add(uri);
			targetUris = uriList.toArray(new Uri[0]);
		}
		// The index points at the URI just added; the task skips this index when checking the
		// download directory.
		targetIndex = targetUris.length - 1;
		scanMode = 2;
		scanOptions = (StorageAccessManager.getInstance());
		tracker = new FdDetachCallback();
	}

	/**
	 * target path to set
	 *
	 */
	public void setTargetPath(String path) {
		targetPath = path;
	}

	/**
	 * set MDTI Option(ENABLE or DISABLE)
	 *
	 * @param enable
	 *
	 */
	public void setMdtiOption(boolean enable) {
		if (enable) {
			// Bit 0x100 sits above the low byte, so isMdtiScan is not affected by it.
			this.scanModeOption |= 0x100;
		} else {
			this.scanModeOption &= ~0x100;
		}
	}

	int getTargetIndex() {
		return targetIndex;
	}

	/**
	 * getter for application scope
	 *
	 * @return the level of scope for scanning, as predefined constant values
	 */
	public int getApplicationScope() {
		return applicationScope;
	}

	/**
	 * getter for targeted-file path
	 *
	 * @return targeted entire file path
	 */
	public String getTargetPath() {
		return targetPath;
	}

	/**
	 * getter for targeted-content-provider-uri's string-representation
	 *
	 * @return targeted entire content-provider-URI information
	 * @see Context#getContentResolver()
	 * @see ContentResolver#openInputStream(Uri)
	 * @see ContentResolver#openFileDescriptor(Uri, String)
	 */
	public String[] getTargetUriStrings() {
		if (targetUris == null) return new String[] {};

		String[] uriStrings = new String[targetUris.length];
		for(int i = 0; i < targetUris.length; i++) {
			uriStrings[i] = targetUris[i].toString();
		}
		return uriStrings;
	}

	/**
	 * getter for targeted-content-provider-uri
	 *
	 * @return targeted entire content-provider-URI information
	 * @see Context#getContentResolver()
	 * @see ContentResolver#openInputStream(Uri)
	 * @see ContentResolver#openFileDescriptor(Uri, String)
	 */
	public Uri[] getTargetUris() {
		return targetUris;
	}

	/**
	 * Get [isMdtiScan]
	 * 
	 * @return isMdtiScan
	 */
	public boolean isMdtiScan() {
		// Only the low byte counts; a value of 0x100 alone reports false.
		if ((scanModeOption & 0xff) > 0)
			return true;

		return false;
	}

	public boolean isMdtiScanDownDir() {
		if (downDirScan != 0) {
			return true;
		}

		return false;
	}

	public boolean isScanStoreInfo() {
		return scanStoreInfo;
	}

	/**
	 * correct string-representation
	 *
	 * @see Object#toString()
	 */
	@Override
	public String toString() {
		return "target uri: " + (targetUris != null ? Arrays.toString(getTargetUriStrings()) : "null")
				+ ", target path: " + targetPath + ", application scope: " + applicationScope + ", scanMalware: "
				+ (scanMal == 1 ? "true" : "false") + ", mdti option: " + isMdtiScan() + ", mdti scan down dir: " + isMdtiScanDownDir()
				+ ", mdti exclude list : " + Arrays.toString(mdtiExcludeList)
				+ ", mdti service number : " + mdtiServiceNumber + ", collectStoreInfo : "
				+ collectStoreInfo + ", scanStoreInfo : " + scanStoreInfo + ", " + super.toString();
	}

	/**
	 * Constructor. Fetches and assigns values from the Builder (used privately).
	 * 
	 * @param builder
	 *            instance with or without any optional properties set
	 */
	private ListScanElement(ListScanElementBuilder builder) {
		super(builder);

		// applicationScope takes the builder's scan mode and scanMal takes the builder's
		// applicationScope.
		applicationScope = builder.getScanMode();

		targetUris = builder.targetUris;
		targetPath = builder.targetPath;

		// URI targets take precedence over a path when both are set.
		if (builder.targetUris != null) {
			scanMode = 2;

			scanOptions = builder.scanOptions;

			tracker = new FdDetachCallback();		
		} else if (builder.targetPath != null) {
			scanMode = 1;
		} else {
			scanMode = 0;
		}

		// Overwrites any option bits with 1.
		if (builder.mdtiOnly) {
			scanModeOption = 1;
		}

		scanMal = builder.applicationScope;

		downDirScan = builder.downDirScan;

		// An empty exclude list is stored as null.
		if (builder.mdtiExcludeList != null && builder.mdtiExcludeList.length > 0 ) {
			mdtiExcludeList = builder.mdtiExcludeList;
		}

		collectStoreInfo = builder.collectStoreInfo;

		scanStoreInfo = builder.scanStoreInfo;
	}

	/**
	 * Builder (to build an {@link ListScanElement} instance).
	 */
	public static class ListScanElementBuilder extends CloudScanRequest.Builder {
		/** Scan-targeted path */
		private String targetPath;

		/** Own scanning ant malware */
		private int applicationScope = 1;

		/** Only-MDTI */
		private boolean mdtiOnly = false;

		/** scanning mode */
		private int scanMode = 0x00;

		/** indicate collect store info */
		private boolean collectStoreInfo = false;

		/** Array of Scan-targeted content provider uri */
		private Uri[] targetUris = null;

		private boolean scanStoreInfo = true;

		private int downDirScan = 0;

		private String[] mdtiExcludeList = null;

		/** Scan-Options object */
		private StorageAccessManager scanOptions = null;

		public ListScanElementBuilder setMdtiExcludeList(String[] mdtiExcludeList) {
			this.mdtiExcludeList = mdtiExcludeList;
			return this;
		}

		/**
		 * Public constructor. Any property optional for this instance will be
		 * initialized.
		 * 
		 * @param context
		 *            reference to this client application
		 */
		public ListScanElementBuilder(@NonNull Context context) {
			super(context);
		}

		/**
		 * Creates and returns a fully-initialized {@link ListScanElement} instance.
		 *
		 * @return the {@link ListScanElement} object for the given parameters
		 */
		@Override
		public ListScanElement build() throws IllegalStateException {
			// A target must exist unless the request is MDTI only, which turns malware scanning
			// off and rejects recursive scan.
			if (scanMode == 0 && FileUtils.isBlank(targetPath)
					&& (targetUris == null || targetUris.length < 1)) {
				if (mdtiOnly) {		// mdti only option ( no malware )
					applicationScope = 0;
					if(isRScan()) {
						throw new IllegalStateException("RecursiveScan not supported on MDTI Scan only");
					}
				} else {
					throw new IllegalStateException("Scan Target has not been determined.");
				}
			}

			if (targetUris != null) {
				// Every URI in the array must be non-null, or build fails.
				for(Uri u : targetUris) {
					if (u == null )
						throw new IllegalStateException("Scan Target has not been determined.");
				}
				// Scan options are taken here only when URIs are set; with no URIs they stay null.
				scanOptions = StorageAccessManager.getInstance();
			}

			return new ListScanElement(this);
		}
		
		/**
		 * getter for private scanMode attributed
		 */
		public int getScanMode() {
			return scanMode;
		}

		public String getTargetPath() {
			return targetPath;
		}

		/**
		 * set collect store info flag
		 * @param isCollect
		 */
		public  ListScanElementBuilder setCollectStoreInfo(boolean isCollect) {
			this.collectStoreInfo = isCollect;
			return (ListScanElementBuilder) this;
		}

		@Override
		public ListScanElementBuilder setBlindPurpose(@IntRange(from = 1, to = 2) int blindPurpose) {
			super.setBlindPurpose(blindPurpose);
			return this;
		}

		@Override
		public ListScanElementBuilder setCloudExtraOn(boolean isCloudExtraOn) {
			super.setCloudExtraOn(isCloudExtraOn);
			return this;
		}

		@Override
		public ListScanElementBuilder setCloudScanType(int cloudScanType) {
			super.setCloudScanType(cloudScanType);
			return this;
		}

		@Override
		public ListScanElementBuilder setHandler(@Nullable Handler handler) {
			super.setHandler(handler);
			return this;
		}

		/**
		 * Builder.Set MDTI Only scan option
		 *
		 *	this is for MDTI ONLY !!!
		 */
		public  ListScanElementBuilder setMdtiOnly(boolean isMdtiOnly) {
			this.mdtiOnly = isMdtiOnly;
			return (ListScanElementBuilder) this;
		}

		@Override
		public ListScanElementBuilder setOriginalRequestor(String OriginalRequestor) {
			super.setOriginalRequestor(OriginalRequestor);
			return this;
		}

		@Override
		public ListScanElementBuilder setRScan(boolean isRScan) {
			super.setRScan(isRScan);
			return this;
		}

		@Override
		public ListScanElementBuilder setRescanCloud(boolean isRescanCloud) {
			super.setRescanCloud(isRescanCloud);
			return this;
		}

		/**
		 * set down dir scan flag
		 * @param isDownDirScan
		 */
		public ListScanElementBuilder setDownDirScan(boolean isDownDirScan) {
			this.downDirScan = isDownDirScan ? 1: 0;
			return (ListScanElementBuilder) this;
		}

		@Override
		public ListScanElementBuilder setScanScope(@IntRange(from = 1, to = 3) int scanScope) {
			super.setScanScope(scanScope);
			return this;
		}

		/**
		 * set store info scan flag
		 * @param isScanStoreInfo
		 */
		public ListScanElementBuilder setScanStoreInfo(boolean isScanStoreInfo) {
			this.scanStoreInfo = isScanStoreInfo;
			return (ListScanElementBuilder) this;
		}

		/**
		 * set scan mode
		 *
		 */
		public ListScanElementBuilder setScanMode(@IntRange(from = 0, to = 2) int mode) {
			this.scanMode = mode;
			return this;
		}

		/**
		 * target path to set
		 *
		 */
		public ListScanElementBuilder setTargetPath(@Nullable String targetPath) {
			this.targetPath = targetPath;
			return (ListScanElementBuilder) this;
		}

		@TargetApi(29)
		public ListScanElementBuilder setTargetUris(@Nullable Uri[] targetUris) {
			this.targetUris = targetUris;
			return (ListScanElementBuilder) this;
		}
	}

}
