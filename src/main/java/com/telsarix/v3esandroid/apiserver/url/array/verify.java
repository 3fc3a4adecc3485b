/*
 * Bean for one verify entry with a category, an int result, a server time in milliseconds and a
 * URL; only the time getter alters what was stored.
 */
package com.telsarix.v3esandroid.apiserver.url.array;

public class verify{

	private String category;
	private int result;
	private long serverTime;
	private String url;

	public String getCategory(){
		return this.category;
	}
	public int getResult(){
		return this.result;
	}
	public long getServerTime(){
		// Adds 1000*60*60*9 = 32,400,000 ms (9 hours) to the stored value, so getServerTime never
		// returns exactly what setServerTime was given.
		return this.serverTime + (1000 * 60 * 60 * 9);
	}
	public String getUrl(){
		return this.url;
	}
	public void setCategory(String category){
		this.category = category;
	}
	public void setResult(int result){
		this.result = result;
	}
	public void setServerTime(long serverTime){
		this.serverTime = serverTime;
	}
	public void setUrl(String url){
		this.url = url;
	}
}
