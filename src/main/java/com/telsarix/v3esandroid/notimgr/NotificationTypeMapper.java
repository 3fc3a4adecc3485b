package com.telsarix.v3esandroid.notimgr;

/**
 * Notification key of a scan request's result: 0 manual scan, 4 scheduled scan, 11 remote scan.
 */
public class NotificationTypeMapper {

	public static String getNotiId(int reqId) {
		switch (reqId) {
		case 0:
			return "scan.manual";
		case 4:
			return "scan.reserve";
		case 11:
			return "scan.remote";
		default:
			return "scan";
		}
	}
}
