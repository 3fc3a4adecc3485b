/*
 * Plain bean pairing a redirect URL with a list of verify entries, read and written only through
 * its getters and setters.
 */
package com.telsarix.v3esandroid.apiserver.url.array;

import java.util.List;

public class data{

	private String redirectUrl;
	private List<verify> verify;

	public String getRedirectUrl(){
		return this.redirectUrl;
	}
	public List<verify> getVerify(){
		return this.verify;
	}
	public void setRedirectUrl(String redirectUrl){
		this.redirectUrl = redirectUrl;
	}
	public void setVerify(List<verify> verify){
		this.verify = verify;
	}
}
