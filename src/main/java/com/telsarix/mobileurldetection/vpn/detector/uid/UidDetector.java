/*
 * Declares an empty final class with no fields or methods.
 */
package com.telsarix.mobileurldetection.vpn.detector.uid;

public final class UidDetector {}
