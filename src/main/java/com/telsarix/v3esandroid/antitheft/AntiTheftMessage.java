/*
 * Plain data record for one anti-theft message, holding the sender, an icon resource id, a time in
 * milliseconds, a title and a body. AntiTheftController converts it to JSON with Gson for storage
 * and reads it back the same way.
 */
package com.telsarix.v3esandroid.antitheft;

/**
 * Anti-theft 메시지 데이터 클래스
 */
public class AntiTheftMessage {

	//발신자
	private String contact;

	// 아이콘
	private int icon;

	//시간(밀리세컨드)
	private long time;

	//타이틀
	private String title;

	//내용
	private String message;

	/**
	 * 생성자
	 */
	public AntiTheftMessage() {
		// Strings start empty rather than null; icon keeps the int default of 0.
		this.title = "";
		this.message = "";
		this.contact = "";
		this.time = 0L;
	}

	/**
	 * getContact
	 */
	public String getContact() {
		return this.contact;
	}

	/**
	 * getIcon
	 */
	public int getIcon() {
		return icon;
	}

	/**
	 * getMessage
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * getTime
	 */
	public long getTime() {
		return time;
	}

	/**
	 * getTitle
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * setContact
	 */
	public void setContact(String mContact) {
		contact = mContact;
	}

	/**
	 * setIcon
	 */
	public void setIcon(int icon) {
		this.icon = icon;
	}

	/**
	 * setTime
	 */
	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * setTitle
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * setMessage
	 */
	public void setMessage(String message) {
		this.message = message;
	}

}
