/*
 * Copies android.os.Build values into static constants when each class is first loaded, so later
 * reads are plain field reads. VersionInfo is a separate nested class, so its values are copied
 * only when it is first touched. getPreviewSdkInt reads PREVIEW_SDK_INT once and keeps the result.
 */
package com.tencent.mna.base.utils;

import android.annotation.TargetApi;
import android.os.Build;

public class DeviceInfo {
  public static final String brand;
  public static final String manufacturer;
  public static final String cpuAbi;
  public static final String device;
  public static final String model;
  public static final String fingerprint;
  public static final String product;

  static {
    // Build values are copied once, when the class loads.
    brand = Build.BRAND;
    manufacturer = Build.MANUFACTURER;
    cpuAbi = Build.CPU_ABI;
    device = Build.DEVICE;
    model = Build.MODEL;
    fingerprint = Build.FINGERPRINT;
    product = Build.PRODUCT;
  }

  public static final class VersionInfo {
    public static final int sdkInt;
    public static final String release;

    static {
      sdkInt = Build.VERSION.SDK_INT;
      release = Build.VERSION.RELEASE;
    }
  }

  private static int cachedPreviewSdkInt = -1;

  @TargetApi(Build.VERSION_CODES.M)
  public static int getPreviewSdkInt() {
    // -1 marks the value as not yet read.
    if (cachedPreviewSdkInt == -1) {
      try {
        cachedPreviewSdkInt = Build.VERSION.PREVIEW_SDK_INT;
      } catch (Throwable e) {
        cachedPreviewSdkInt = 0;
      }
    }
    return cachedPreviewSdkInt;
  }
}
