package com.telsarix.enginesdk;

/**
 * Callback that receives progress values.
 */
public interface ProgressListener {

	/**
	 * Called with a progress value.
	 *
	 * @param progressValue
	 *            progress value
	 */
	public void onProgress(int progressValue);
}
