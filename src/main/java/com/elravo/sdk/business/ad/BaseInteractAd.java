/*
 * Keeps a process-wide static map from an int key, named hashCode, to an
 * SDKInteractActivity.AdListener. Subclasses register a bridge under a key, and other code looks
 * it up by that key. Registering the same key again replaces the earlier listener. getBridge
 * returns null for a key that was never registered or has been removed.
 */
package com.elravo.sdk.business.ad;

import com.elravo.api.BaseAd;
import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.itac.SDKInteractActivity;

import java.util.HashMap;
import java.util.Map;

public class BaseInteractAd extends BaseAd {

  @SuppressWarnings("unused")
  private static final String TAG = "BaseInteractAd";
  private static Map<Integer, SDKInteractActivity.AdListener> sMap = new HashMap<>();

  public BaseInteractAd(AdnAdapter adapter) {
    super(adapter);
  }

  protected static void registerBridge(int hashCode, SDKInteractActivity.AdListener bridge) {
    sMap.put(hashCode, bridge);
  }

  protected static void removeBridge(int hashCode) {
    sMap.remove(hashCode);
  }

  public static SDKInteractActivity.AdListener getBridge(int hashcode) {
    return sMap.get(hashcode);
  }

  @Override
  public void destroy() {
    super.destroy();
  }
}
