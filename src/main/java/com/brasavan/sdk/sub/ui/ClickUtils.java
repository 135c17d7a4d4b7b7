/*
 * Debounces taps: isJustClick returns true if called again within 1000 ms of the last accepted
 * call, and otherwise records the current time.
 */
package com.brasavan.sdk.sub.ui;

public class ClickUtils {

  public static long lastClickTime;

  /**
   * @return 1000毫秒内的重复点击
   */
  public static boolean isJustClick() {
    if (System.currentTimeMillis() - lastClickTime < 1000 && System.currentTimeMillis() - lastClickTime > 0) {
      return true;
    }
    lastClickTime = System.currentTimeMillis();
    return false;
  }

}
