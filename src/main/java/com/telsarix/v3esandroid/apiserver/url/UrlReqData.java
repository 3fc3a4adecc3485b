/*
 * Holds customer and device sequences, the strings rn and md, and a list of URLs for a URL
 * request. Only the URLs are changed when set: each one is stored URL-encoded.
 */
package com.telsarix.v3esandroid.apiserver.url;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class UrlReqData {
	private long custSeq;
	private long deviceSeq;

	private String rn;
	private String md;

	/**
	 * Null until setUrls is called.
	 */
	private List<String> urls;

	public long getCustSeq() {
		return custSeq;
	}

	public long getDeviceSeq() {
		return deviceSeq;
	}

	public String getMd() {
		return md;
	}

	public String getRn() {
		return rn;
	}

	public List<String> getUrls() {
		return urls;
	}

	public void setCustSeq(long custSeq) {
		this.custSeq = custSeq;
	}

	public void setDeviceSeq(long deviceSeq) {
		this.deviceSeq = deviceSeq;
	}

	public void setMd(String md) {
		this.md = md;
	}

	public void setRn(String rn) {
		this.rn = rn;
	}

	public void setUrls(List<String> urls) {
		// A new list is built, so later changes to the caller's list do not show up here.
		this.urls = new ArrayList<String>();
		for (String url : urls) {
			// Null entries are skipped, and each other URL is UTF-8 encoded, so "a b" is stored as
			// "a+b". A URL that fails to encode is left out of the list.
			if (url == null)
				continue;

			try {
				this.urls.add(URLEncoder.encode(url, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
}
