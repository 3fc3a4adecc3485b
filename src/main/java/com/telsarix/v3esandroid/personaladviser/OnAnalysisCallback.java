/*
 * Progress and completion callbacks for the app analysis task.
 */
package com.telsarix.v3esandroid.personaladviser;

public interface OnAnalysisCallback {
	
	public void onAnalysisProgress(int processAppCnt);
	public void onAnalysisFinished(int result, int processAppCnt);
}
