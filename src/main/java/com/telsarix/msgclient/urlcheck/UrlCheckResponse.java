/*
 * Carries a URL check result between Android components as a Parcelable: the text that was checked
 * with its type codes, the URLs checked, the URL each one ended at with a status code, and a
 * message. UrlChecker fills it and sends it in a broadcast Intent, and toJson flattens it for
 * passing on. The three per-entry lists pair up by index.
 */
package com.telsarix.msgclient.urlcheck;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UrlCheckResponse implements Parcelable {

    /**
     * Android rebuilds instances from a parcel through this, using the private constructor.
     */
    public static final Parcelable.Creator<UrlCheckResponse> CREATOR = new Creator<UrlCheckResponse>() {
        @Override
        public UrlCheckResponse createFromParcel(Parcel parcel) {
            return new UrlCheckResponse(parcel);
        }

        @Override
        public UrlCheckResponse[] newArray(int i) {
            return new UrlCheckResponse[i];
        }
    };
    private String url;
    //result type
    private ArrayList<Integer> typeCodes;
    private ArrayList<String> originUrls;
    //result Urls
    private ArrayList<String> destUrls;
    //result check codes
    private ArrayList<Integer> resultCodes;
    //result check message
    private String message;

    public String getUrl() {
        return url;
    }

    public ArrayList<String> getDestUrls() {
        return destUrls;
    }

    public ArrayList<Integer> getResultCodes() {
        return resultCodes;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    public ArrayList<String> getOriginUrls() {
        return originUrls;
    }

    public ArrayList<Integer> getTypeCodes() {
        return typeCodes;
    }

    public void setDestUrls(ArrayList<String> destUrls) {
        this.destUrls = destUrls;
    }

    public void setResultCodes(ArrayList<Integer> resultCodes) {
        this.resultCodes = resultCodes;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOriginUrls(ArrayList<String> originUrls) {
        this.originUrls = originUrls;
    }

    /**
     * Builds {"DI":[...]} with one object per result code, taking the origin and destination URL
     * at the same index, so resultCodes must be set and both URL lists must be at least as long.
     * Example: codes [100], origins ["a"], destinations ["b"] and no message give
     * {"DI":[{"DR":"100","OU":"a","DU":"b","MH":""}]}.
     */
    public String toJson() {

        JSONArray jsonArray = new JSONArray();
        int entriesCount = resultCodes.size();
        for (int i = 0; i < entriesCount; i++) {
            JSONObject object = new JSONObject();
            try {
                object.put("DR", resultCodes.get(i).toString());
                object.put("OU", originUrls.get(i));
                object.put("DU", destUrls.get(i));
                object.put("MH", message == null ? "" : message);
                // An entry whose put throws is left out of the array and the build goes on.
                jsonArray.put(object);
            } catch (JSONException e) {
            }

        }
        JSONObject finalObject = new JSONObject();
        try {
            finalObject.put("DI", jsonArray);
        } catch (JSONException e) {
        }
        return finalObject.toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the read order in the parcel constructor exactly, field by
        // field.
        parcel.writeString(url);
        parcel.writeList(typeCodes);
        parcel.writeStringList(originUrls);
        parcel.writeStringList(destUrls);
        parcel.writeList(resultCodes);
        parcel.writeString(message);
    }

    public UrlCheckResponse() {
        url = null;
        typeCodes = null;
        originUrls = null;
        destUrls = null;
        resultCodes = null;
        message = null;
    }

    /**
     * url here is the text that UrlChecker.checkResponse parses for URLs, and typeCodes holds one
     * code per URL found.
     */
    public UrlCheckResponse(String url, ArrayList<Integer> typeCodes) {
        this.url = url;
        this.typeCodes = typeCodes;
        originUrls = null;
        destUrls = null;
        resultCodes = null;
        message = null;
    }

    private UrlCheckResponse(Parcel parcel) {
        url = parcel.readString();
        // Each list is created before it is read into, so a rebuilt response always has non-null
        // list fields.
        typeCodes = new ArrayList<>();
        parcel.readList(typeCodes, Integer.class.getClassLoader());
        originUrls = new ArrayList<>();
        parcel.readStringList(originUrls);
        destUrls = new ArrayList<>();
        parcel.readStringList(destUrls);
        resultCodes = new ArrayList<>();
        parcel.readList(resultCodes, Integer.class.getClassLoader());
        message = parcel.readString();
    }
}
