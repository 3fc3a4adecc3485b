/*
 * Wraps a MsgAnalyzer built from a key, user agent and URL, and exposes URL and message checks,
 * date lookups and reports through it. Most methods pass straight through to the analyzer;
 * checkUrls first turns each URL string into a parsed message, and checkUrl and checkResponse wrap
 * a single input in a list and return the first result.
 */
package com.telsarix.msgclient;

import android.util.SparseArray;

import callback.ClientResultHolder;
import com.telsarix.msgclient.urlcheck.UrlCheckResponse;

import java.util.ArrayList;
import java.util.List;

public class SafeMessageClient
{

  private static final int MAX_BATCH_SIZE = 100;

  private MsgAnalyzer client = null;
  private String clientId;

  private ClientResultHolder listener;

  public SafeMessageClient(String key, String userAgent, String url)
  {
    this.client = new MsgAnalyzer(key, userAgent, url);
    this.clientId = key;
    listener = null;
  }

  /**
   * Static, so it needs no instance; it returns MsgAnalyzer.resolveServerUrl for the given id.
   */
  public static String getHashedKey(String clientId) {
    return MsgAnalyzer.resolveServerUrl(clientId);
  }

  public String getClientVersion()
  {
    return client.getNoticeRevision();
  }

  /**
   * Reads the analyzer's bulletin version as a number: "7" gives 7, "v:42" gives 42 from the
   * second colon-separated part, and text with no colon, a non-number in that part, or a null
   * version gives -1.
   */
  public int getErrorCode()
  {
    int code;
    String version = client.getBulletinVersion();
    try
    {
      code = Integer.parseInt(version);
    } catch (Exception e)
    {
      // Fall back to the number after the first colon
      try
      {
        String[] mockEngineVersionInfo = version.split(":");
        code = Integer.parseInt(mockEngineVersionInfo[1]);
      } catch (Exception o)
      {
        code = -1;
      }
    }
    return code;
  }

  public SparseArray<String> getResultMap(String engine) throws Exception
  {
    return client.getFileTypes(engine);
  }

  public long getTimestamp()
  {
    return client.getServerTime();
  }

  public String getServerName()
  {
    return client.getBlackCount();
  }

  public boolean isActive()
  {
    return client.isFlagged();
  }

  public AnalysisResult checkUrl(String url)
  {
    List<String> urls = new ArrayList<String>();
    urls.add(url);
    return checkUrls(urls).get(0);
  }

  /**
   * Returns null for a null list, an empty list or more than 100 URLs, without calling the
   * analyzer.
   */
  public List<AnalysisResult> checkUrls(List<String> urls)
  {
    if (urls == null)
    {
      return null;
    }

    int size = urls.size();
    if (size == 0 || size > MAX_BATCH_SIZE)
    {
      return null;
    }

    List<com.telsarix.msgclient.parser.ParsedMessage> messageList = new ArrayList<com.telsarix.msgclient.parser.ParsedMessage>();
    for (int i = 0; i < size; i++)
    {
      com.telsarix.msgclient.parser.ParsedMessage result = null;
      try
      {
        result = new com.telsarix.msgclient.parser.MessageParser().extractContacts(urls.get(i));
      } catch (Exception e)
      {
        // zero catch :)
      }
      // Keeps one entry per input, at the same index, by using an empty ParsedMessage when parsing
      // failed or gave null.
      if (result == null)
      {
        result = new com.telsarix.msgclient.parser.ParsedMessage();
      }

      messageList.add(result);
    }
    return client.analyzeBatch(messageList);
  }

  public AnalysisResult queryUrl(String id, String message, String subId)
  {
       return client.analyzeMessage(id, message, subId);
  }

  /**
   * @return result code, or -1 when the query fails
   */
  public int checkDate(String key, long timestamp, String serviceName) throws Exception
  {
    // The timestamp is formatted as yyyyMMddHHmmss before the query; on success only the first
    // returned code is parsed.
    int result = -1;
    String date = MsgUtil.formatTime("yyyyMMddHHmmss", timestamp);
    AnalysisResult value = client.analyzeMessageInfo(key, date, serviceName);

    if (value == null)
    {
      return result;
    }
    else if (value.getErrorCode() != 0)
    {
      return result;
    }
    else
    {
      result = ResultCodes.parseCode(value.getCodes().get(0));
      return result;
    }
  }

  public int report(String key, String timestamp, String message, String subId,
      String serverName) throws Exception
  {
    return this.client.reportDevice(key, timestamp, message, subId, serverName);
  }

  public AnalysisResult checkResponse(UrlCheckResponse value) throws Exception
  {
    List<UrlCheckResponse> urlMsgHash = new ArrayList<UrlCheckResponse>();
    urlMsgHash.add(value);
    return this.checkResponses(urlMsgHash)
        .get(0);
  }

  public List<AnalysisResult> checkResponses(List<UrlCheckResponse> value)
      throws Exception
  {
    return client.analyzeUrls(value);
  }

  public void submitReport(String message, String serverName, int type)
      throws Exception
  {
    // The parsed message's label is the key sent to reportFile; when parsing yields null nothing
    // is reported, while a parser exception propagates to the caller.
    com.telsarix.msgclient.parser.ParsedMessage msg = new com.telsarix.msgclient.parser.MessageParser().extractContacts(message);

    if (msg == null)
    {
      return;
    }

    String key = msg.getLabel();

    client.reportFile(key, serverName, type);
  }

  public void setKey(String key)
  {
    client.setUserAgent(key);
  }
}
