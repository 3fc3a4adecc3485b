/*
 * Empty request-body type with no fields or methods.
 */
package com.telsarix.v3esandroid.apiserver.eula;

public class EulaReqData {
}
