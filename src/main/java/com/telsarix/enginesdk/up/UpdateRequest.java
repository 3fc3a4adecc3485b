/*
 * Describes one update request for the engine: a builder gathers caller settings, and the
 * package-private constructor copies them and adds device facts such as the SDK level, engine
 * version, work directory and storage permission. Other code in the package reads the values
 * through getters and may change the early-adopter and ILT/IHLT flags afterwards through protected
 * setters. The original requestor is kept as JSON text and parsed again on each field lookup,
 * which getServerName and getServerNameSuffix use to derive a server label.
 */
package com.telsarix.enginesdk.up;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.UpdaterEngine;
import com.telsarix.enginesdk.FileUtils;

import java.io.File;

import org.json.JSONObject;

public class UpdateRequest {
  /**
   * Captured once, when the object is created, from the running device's API level.
   */
  int sdkVersion = Build.VERSION.SDK_INT;

  String abi;
  String workDir;
  String clientId;
  int countryCode;
  int networkOpt;
  int serialEnc;
  boolean writableSd;

  boolean stableOpt = true;
  boolean earlyAdopterOpt = false;
  boolean earlyAdopter = false;

  boolean iltOn = false;
  boolean ihltOn = false;
  int ihltTarget = UpdaterEngine.EngineMode.MODE_NONE;

  /**
   * Stays 1 unless the builder accepted a custom URL, in which case it is 0 and updateServerUrl
   * holds that URL.
   */
  int selectServer = 1;
  String updateServerUrl = null;

  String originalRequestor = null;

  Context context;

  UpdateRequest() {
  }

  protected String getAbi() {
    return abi;
  }

  protected String getWorkDir() {
    return workDir;
  }

  public String getClientId() {
    return clientId;
  }

  public Context getContext() {
    return context;
  }

  public int getCountryCode() {
    return countryCode;
  }

  public int getIhltTarget() {
    return ihltTarget;
  }

  public int getNetworkOpt() {
    return networkOpt;
  }

  public String getOriginalRequestor() {
    return originalRequestor;
  }

  /**
   * Parses originalRequestor as a JSON object and returns the named value. A null requestor gives
   * null, and malformed JSON or a missing key is logged and also gives null, since
   * JSONObject.getString throws in that case.
   */
  public String getRequestorField(String field) {
    if (originalRequestor == null) {
      return null;
    }
    try {
      JSONObject requestor = new JSONObject(originalRequestor);
      return requestor.getString(field);
    } catch (Throwable e) {
      SDKLogger.writeLogEntry(UpdaterEngine.class.getSimpleName(), "Fail to parse (" + field + ") originalRequestor: "
              + originalRequestor);
      return null;
    }
  }

  /**
   * Example for a web requestor named "host.example:8080/app/": the slash is dropped, the port
   * removed to give "host.example/app", and the result is "host.example_app". Other types return
   * the name unchanged.
   */
  public String getServerName() {
    String serverName = getRequestorField("name");
    if (serverName == null) {
      return null;
    }

    // Web requestors: drop the trailing slash and the port, then turn slashes into underscores
    String type = getRequestorField("type");
    if (FileUtils.safeEquals(type, "web")) {
      if (serverName.endsWith("/")) {
        serverName = serverName.substring(0, serverName.length() - 1);
      }

      serverName = serverName.replaceFirst(":\\d+", "").replace("/","_");
    }

    return serverName;
  }

  /**
   * Same cleanup as getServerName, then cut to byteLen characters: web names keep the first
   * byteLen, others keep the last. With byteLen 3, a non-web name "abcdef" becomes "def". A
   * negative byteLen makes substring throw.
   */
  public String getServerNameSuffix(int byteLen) {
    String serverName = getRequestorField("name");
    if (serverName == null) {
      return null;
    }

    String type =  getRequestorField("type");
    if (FileUtils.safeEquals(type, "web")) {
      if (serverName.endsWith("/")) {
        serverName = serverName.substring(0, serverName.length() - 1);
      }

      serverName = serverName.replaceFirst(":\\d+", "").replace("/","_");
      if (serverName.length() > byteLen) {
        serverName = serverName.substring(0, byteLen);
      }
    } else {
      // Other requestors keep only the last byteLen characters
      if (serverName.length() > byteLen) {
        serverName = serverName.substring(serverName.length() - byteLen);
      }
    }

    return serverName;
  }

  protected int getSdkVersion() {
    return sdkVersion;
  }

  public int getSerialEnc() {
    return serialEnc;
  }

  public int getSelectServer() {
    return selectServer;
  }

  public boolean isStableOpt() {
    return stableOpt;
  }

  public String getUpdateServerUrl() {
    return updateServerUrl;
  }

  public boolean isEarlyAdopter() {
    return earlyAdopter;
  }

  public boolean isEarlyAdopterOpt() {
    return earlyAdopterOpt;
  }

  public boolean isIhltOn() {
    return ihltOn;
  }

  public boolean isIltOn() {
    return iltOn;
  }

  @Override
  public String toString() {
    // super.toString() here is Object's default, so the text starts with the class name and hash
    // code.
    return super.toString()
        + ", country code: " + countryCode
        + ", network opt: " + networkOpt
        + ", abi: " + abi
        + ", writable sd: " + writableSd
        + ", client id: " + clientId
        + ", serial enc: " + serialEnc
        + ", ILT on/off: " + iltOn
        + ", IHLT on/off: " + ihltOn
        + ", IHLT target: " + ihltTarget
        + ", stable opt: " + stableOpt
        + ", early adopter opt: " + earlyAdopterOpt
        + ", early adopter: " + earlyAdopter
        + ", select server: " + selectServer
        + ", update server url: " + updateServerUrl
        + ", original requestor" + originalRequestor;
  }

  /**
   * The early-adopter and ILT/IHLT values are not taken from the builder; they keep their field
   * defaults until these setters run.
   */
  protected void setEarlyAdopter(boolean earlyAdopter) {
    this.earlyAdopter = earlyAdopter;
  }

  protected void setIhltTarget(int ihltTarget) {
    this.ihltTarget = ihltTarget;
  }

  protected void setIhltOn(boolean ihltOn) {
    this.ihltOn = ihltOn;
  }

  protected void setIltOn(boolean iltOn) {
    this.iltOn = iltOn;
  }

  /**
   * Needs a non-null context in the builder, since it is dereferenced for the files directory,
   * package manager and package name.
   */
  UpdateRequest(UpdateRequestBuilder builder) {
    this.context = builder.context;
    this.countryCode = builder.countryCode;
    this.networkOpt = builder.networkOpt;
    this.abi = EngineManagerWrapper.getEngineVersion();
    // Always ends in a separator, e.g. "<filesDir>/telsarix/", so callers can append file names
    // directly.
    this.workDir = builder.context.getFilesDir() + File.separator + "telsarix" + File.separator;
    // True when the app holds the write-external-storage permission at the moment the request is
    // built.
    this.writableSd = (builder.context.getPackageManager().checkPermission(
        "android.permission.WRITE_EXTERNAL_STORAGE",
        builder.context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    this.clientId = builder.clientId;
    this.serialEnc = builder.serialEnc;
    this.stableOpt = builder.stableOpt;
    // The builder's writableSd also marks storage writable; earlyAdopterOpt keeps its default.
    this.writableSd |= builder.writableSd;
    this.selectServer = builder.selectServer;
    this.updateServerUrl = builder.updateServerUrl;

    this.originalRequestor = builder.originalRequestor;
  }

  /**
   * Collects caller settings with defaults of network option 1, serial encoding 0, an empty client
   * id, stable option on and server selection 1. Each build() call makes a new request from the
   * current values.
   */
  public static final class UpdateRequestBuilder {

    private static int MAX_CLIENT_ID_LENGTH = 40;

    private Context context;
    private int countryCode;
    private int networkOpt = 1;
    private int serialEnc = 0;
    private String clientId = "";

    private boolean stableOpt = true;
    private boolean writableSd = false;

    private int selectServer = 1;
    private String updateServerUrl = null;

    private String originalRequestor = null;

    public UpdateRequestBuilder(@NonNull Context context) {
      this.context = context;
    }

    public UpdateRequest build() {
      return new UpdateRequest(this);
    }

    /**
     * Accepts ids of up to 40 characters inclusive; a null or longer id throws
     * IllegalArgumentException and leaves the previous id in place.
     */
    public UpdateRequestBuilder setClientId(@NonNull String clientId) throws IllegalArgumentException {
      if (clientId == null) {
        throw new IllegalArgumentException("clientID can not be null");
      }
      if (clientId.length() > MAX_CLIENT_ID_LENGTH) {
        throw new IllegalArgumentException("clientID is too long");
      }

      this.clientId = clientId;
      return this;
    }

    public UpdateRequestBuilder setCountryCode(int countryCode) {
      this.countryCode = countryCode;
      return this;
    }

    public UpdateRequestBuilder setWritableSd(boolean writableSd) {
      this.writableSd = writableSd;
      return this;
    }

    /**
     * The 0 to 1 range is an annotation for tooling; the value is stored as given.
     */
    public UpdateRequestBuilder setNetworkOpt(@IntRange(from = 0, to = 1) int networkOpt) {
      this.networkOpt = networkOpt;
      return this;
    }

    public UpdateRequestBuilder setOriginalRequestor(String originalRequestor) {
      this.originalRequestor = originalRequestor;
      return this;
    }

    public UpdateRequestBuilder setSerialEnc(@IntRange(from = 0, to = 1) int serialEnc) throws IllegalArgumentException {
      this.serialEnc = serialEnc;
      return this;
    }

    public UpdateRequestBuilder setStableOpt(boolean stableOpt) {
      this.stableOpt = stableOpt;
      return this;
    }

    public UpdateRequestBuilder setUpdateServerUrl(@NonNull String url) throws IllegalArgumentException {
      if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("ftp://")) {
        throw new IllegalArgumentException("url should start with protocol, http or https or ftp");
      }
      this.updateServerUrl = url;
      // Only an accepted URL sets selectServer to 0; a rejected URL leaves both fields unchanged.
      this.selectServer = 0;
      return this;
    }

  }

}
