/*
 * Loads app configuration from assets: const.xml fills a DomainInfo with domain URLs, paths and
 * target URLs, and encrypted JSON assets are decrypted into JSONObjects. getDomainInfo keeps one
 * DomainInfo for the process and fills it on first use through loadDomainInfo. Read and parse
 * failures are swallowed, leaving fields null or returning null, and streams are closed through
 * AppUtil.closeQuietly.
 */
package com.sonyericsson.androidapp.callevio.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Xml;

import com.sonyericsson.androidapp.callevio.helper.EncryptionHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public final class AssetsUtil {

  /**
   * Null until the first getDomainInfo call; later calls return this same object.
   */
  public static DomainInfo cachedDomainInfo;

  public static synchronized DomainInfo getDomainInfo(Context context) {
    if (cachedDomainInfo == null) {
      DomainInfo domainInfo = new DomainInfo();
      // Cached before loading, so a failed or partial parse stays cached and is not reloaded by
      // later getDomainInfo calls.
      cachedDomainInfo = domainInfo;
      loadDomainInfo(context, domainInfo);
    }
    return cachedDomainInfo;
  }

  public static void loadDomainInfo(Context context, DomainInfo domainInfo) {
    XmlPullParser xmlPullParser;
    InputStream inputStream = null;
    InputStreamReader inputStreamReader = null;
    try {
      xmlPullParser = Xml.newPullParser();
      AssetManager assetManager = context.getResources().getAssets();
      inputStream = assetManager.open("const.xml");
      inputStreamReader = new InputStreamReader(inputStream, Charset.defaultCharset());
    } catch (Exception e) {
      AppUtil.closeQuietly(inputStreamReader);
      AppUtil.closeQuietly(inputStream);
      return;
    } catch (Throwable th) {
      AppUtil.closeQuietly(inputStreamReader);
      AppUtil.closeQuietly(inputStream);
      throw th;
    }

    try {
      xmlPullParser.setInput(inputStreamReader);
      int eventType = xmlPullParser.getEventType();
      String tag = "";
      while (true) {
        if (eventType == XmlPullParser.END_DOCUMENT) {
          break;
        }
        if (eventType == XmlPullParser.START_TAG) {
          // Remembers the latest start tag so the following text node can be assigned to it.
          tag = xmlPullParser.getName();
        } else if (eventType == XmlPullParser.TEXT) {
          String text = xmlPullParser.getText();
          // Whitespace-only text between elements is skipped; kept text is stored untrimmed.
          if (!text.trim().isEmpty()) {
            int tagIndex = -1;
            // Unknown tags keep index -1 and are ignored; a repeated tag overwrites its field,
            // except adobe-target-url, which accumulates.
            switch (tag) {
              case "loungesecuurl":
                tagIndex = 0;
                break;
              case "loungestaticurl":
                tagIndex = 1;
                break;
              case "loungeconfigurl":
                tagIndex = 2;
                break;
              case "x-web-app":
                tagIndex = 3;
                break;
              case "configpath":
                tagIndex = 4;
                break;
              case "signaturepath":
                tagIndex = 5;
                break;
              case "agreepath":
                tagIndex = 6;
                break;
              case "reagreepath":
                tagIndex = 7;
                break;
              case "notificationpermissionpath":
                tagIndex = 8;
                break;
              case "adobe-target-url":
                tagIndex = 9;
                break;
              default:
                break;
            }
            switch (tagIndex) {
              case 0:
                domainInfo.secureDomainUrl = text;
                break;
              case 1:
                domainInfo.staticDomainUrl = text;
                break;
              case 2:
                domainInfo.configDomainUrl = text;
                break;
              case 3:
                domainInfo.header = text;
                break;
              case 4:
                domainInfo.configPath = text;
                break;
              case 5:
                domainInfo.signaturePath = text;
                break;
              case 6:
                domainInfo.agreePath = text;
                break;
              case 7:
                domainInfo.reagreePath = text;
                break;
              case 8:
                domainInfo.notificationPermissionPath = text;
                break;
              case 9:
                domainInfo.addAdobeTargetUrl(text);
                break;
              default:
                break;
            }
          }
        }
        eventType = xmlPullParser.next();
      }
    } catch (Exception ignored) {
    } finally {
      AppUtil.closeQuietly(inputStreamReader);
      AppUtil.closeQuietly(inputStream);
    }
  }

  public static JSONObject readEncryptedJsonAsset(Context context, String fileName) {
    InputStream inputStream = null;
    try {
      inputStream = context.getAssets().open(fileName);
      // The buffer is sized by available() and filled by a single read; only a result of -1 is
      // checked.
      byte[] buf = new byte[inputStream.available()];
      int read = inputStream.read(buf);
      inputStream.close();
      if (read == -1) {
        return null;
      }
      String json = new String(buf, StandardCharsets.UTF_8);
      EncryptionHelper encryptionHelper = EncryptionHelper.getInstance();
      // Asset text is decrypted by EncryptionHelper before JSON parsing; IO or JSON errors give
      // null, while other runtime exceptions propagate.
      return new JSONObject(encryptionHelper.decrypt(context, json));
    } catch (IOException | JSONException e) {
      return null;
    } finally {
      AppUtil.closeQuietly(inputStream);
    }
  }

  /**
   * Holds const.xml values by tag; fields stay null for tags absent from the file.
   */
  public static class DomainInfo {
    public String secureDomainUrl;
    public String staticDomainUrl;
    public String configDomainUrl;
    public String header;
    public String configPath;
    public String signaturePath;
    public String agreePath;
    public String reagreePath;
    public String notificationPermissionPath;
    public ArrayList adobeTargetUrls;

    /**
     * Creates the list on first use and skips duplicates, so each distinct URL appears once, in
     * insertion order.
     */
    public final void addAdobeTargetUrl(String url) {
      ArrayList list = this.adobeTargetUrls;
      if (list == null) {
        ArrayList newList = new ArrayList(4);
        this.adobeTargetUrls = newList;
        newList.add(url);
      } else if (!list.contains(url)) {
        this.adobeTargetUrls.add(url);
      }
    }

    public String getSecureDomainUrl() {
      return secureDomainUrl;
    }

    public String getStaticDomainUrl() {
      return staticDomainUrl;
    }

    public String getConfigDomainUrl() {
      return configDomainUrl;
    }

    public String getHeader() {
      return header;
    }

    public String getConfigPath() {
      return configPath;
    }

    /**
     * The only getter that maps null to an empty string.
     */
    public String getSignaturePath() {
      String path = signaturePath;
      return path == null ? "" : path;
    }

    public String getAgreePath() {
      return agreePath;
    }

    public String getReagreePath() {
      return reagreePath;
    }

    public String getNotificationPermissionPath() {
      return notificationPermissionPath;
    }

    /**
     * Returns the stored list itself, or null when no adobe-target-url text was read.
     */
    public List<String> getAdobeTargetUrls() {
      return adobeTargetUrls;
    }
  }
}
