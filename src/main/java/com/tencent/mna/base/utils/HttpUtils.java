/*
 * Fetches a URL by HTTP GET into memory, can reject the body unless its MD5 matches an expected
 * hex string, and adds a string cache keyed by URL. downloadBytes and getStringWithCache both
 * delegate to downloadBytesVerified. It compares against CommonUtils.md5Bytes ignoring case. A
 * non-200 status, an exception or a checksum mismatch yields an empty array, never null, so
 * callers test for emptiness.
 */
package com.tencent.mna.base.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
  public static byte[] downloadBytes(final String urlStr, final int timeout) {
    return downloadBytesVerified(urlStr, timeout, "");
  }

  public static byte[] downloadBytesVerified(final String urlStr, final int timeout, final String target_md5) {
    InputStream is = null;
    try {

      URL url = new URL(urlStr);
      HttpURLConnection conn = (HttpURLConnection) url.openConnection();

      conn.setRequestMethod("GET");
      // The timeout is in milliseconds and applies separately to connecting and to each read.
      conn.setConnectTimeout(timeout);
      conn.setReadTimeout(timeout);
      // getResponseCode sends the request; any status other than 200 falls through to the empty
      // array at the end.
      if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
        is = conn.getInputStream();
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) != -1) {
          baos.write(buffer, 0, len);
        }
        final byte[] result = baos.toByteArray();
        // An empty target_md5 skips verification, which is how downloadBytes gets an unchecked
        // download.
        if (!TextUtils.isEmpty(target_md5)) {
          String md5 = CommonUtils.md5Bytes(result);
          if (!target_md5.equalsIgnoreCase(md5)) {
            LogUtil.info("httpGet md5 check failed, md5:" + md5 + ", target:" + target_md5);
            return new byte[0];
          } else {
            LogUtil.info("httpGet md5 check success, md5:" + md5);
          }
        }
        return result;
      }
    } catch (Exception e) {
      LogUtil.debug("httpGet failed, exception:" + e.getMessage());
    } finally {
      try {
        if (is != null) {
          is.close();
        }
      } catch (Exception e) {
      }
    }
    return new byte[0];
  }

  public static String getStringWithCache(Context context, String md5, String urlStr) {
    // A non-empty cached value is returned with no network call and no md5 re-check.
    String result = CacheUtils.getString(context, urlStr, "");
    if (!TextUtils.isEmpty(result)) {
      LogUtil.info("httpGet from cache, url:" + urlStr);
    } else {
      byte[] bytes = HttpUtils.downloadBytesVerified(urlStr, 5000, md5);
      // Decoded with the platform default charset. A failed download gives an empty string, which
      // is not cached, so the next call tries again.
      result = new String(bytes);
      if (!TextUtils.isEmpty(result)) {
          CacheUtils.putString(context, urlStr, result);
      }
    }
    return result;
  }
}
