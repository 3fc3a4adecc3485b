/*
 * Holds one remote-control report: a result value, a control sequence number, an engine version,
 * and optional position and log objects.
 */
package com.telsarix.v3esandroid.apiserver.remote;

import com.telsarix.v3esandroid.apiserver.remote.array.log;
import com.telsarix.v3esandroid.apiserver.remote.array.position;

public class RCReqData {

	private int result;
	private long controlSeq;
	private String engineVersion;

	/**
	 * These use the position and log classes from the array package and stay null until their
	 * setters run.
	 */
	private position position = null;
	private log log = null;

	public long getControlSeq() {
		return controlSeq;
	}

	public String getEngineVersion() {
		return engineVersion;
	}

	public log getLog() {
		return log;
	}

	public position getPosition() {
		return position;
	}

	public int getResult() {
		return result;
	}

	public void setControlSeq(long controlSeq) {
		this.controlSeq = controlSeq;
	}

	public void setEngineVersion(String engineVersion) {
		this.engineVersion = engineVersion;
	}

	public void setLog(log log) {
		this.log = log;
	}

	public void setPosition(position position) {
		this.position = position;
	}

	public void setResult(int result) {
		this.result = result;
	}
}
