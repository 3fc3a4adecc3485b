package com.telsarix.enginesdk.antivirus;

/**
 * Results are delivered from onPostExecute and progress from onProgressUpdate.
 */
public interface ListScanCallback {
	
	/**
	 * listener for scan result
	 * 
	 * @param retValue
	 *            progress result code(integer)
	 * @param scanElement
	 *            target scan-element object
	 * @param scanResult
	 *            scan result
	 * @see ListScanResult
	 */
	public void onCompleted(int retValue, ListScanElement scanElement, ListScanResult scanResult);

	/**
	 * list-scan task occurs error.
	 * 
	 * @param retValue
	 *            progress result code(integer)
	 * @param scanElement
	 *            target scan-element object
	 */
	public void onError(int retValue, ListScanElement scanElement);

	/**
	 * list-scan task occurs stopped
	 *
	 * @param retValue
	 *            progress result code(integer)
	 * @param scanElement
	 *            target scan-element object
	 */
	public void onStopped(int retValue, ListScanElement scanElement, ListScanResult result);

	/**
	 * listener for scan progress
	 * 
	 * @param progress
	 *            progress percentage
	 * @param completed
	 *            completed count
	 * @param total
	 *            total scan-files count
	 */
	public void onProgress(int progress, int completed, int total);
}
