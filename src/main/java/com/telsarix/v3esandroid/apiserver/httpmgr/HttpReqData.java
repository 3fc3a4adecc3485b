/*
 * Mutable request description read by HttpConnMgr; header fields left null are not sent.
 */
package com.telsarix.v3esandroid.apiserver.httpmgr;

import com.telsarix.v3esandroid.apiserver.common.APIServerUrl;

public class HttpReqData {

    public int reqtype;
    public APIServerUrl   apiserverurl;
    public String contenttype = null;
    public String cachecontrol = null;
    public String useragent = null;
    public String accept = null;
    public String reqmethod = null;
    public String reqjsondata = null;
    /**
     * Overwritten by requestApiServer before each send.
     */
    public String reqapiuirl = null;
}
