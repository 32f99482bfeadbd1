/*
 * Merges deep-link attribution results into the map given at construction, saves that map as a
 * JSON string preference while the weakly held context is still alive, then passes it to
 * AppsFlyerLib's deep-link callback. On failure, the map is saved without merging and the error is
 * reported, but only when a static attribution listener is set.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLib$1 implements DeeplinkAttributionRequest.Listener {
   private AppsFlyerLib appsFlyerLib;
   private Map map;
   private WeakReference weakCtx;

   AppsFlyerLib$1(AppsFlyerLib lib, Map map, WeakReference reference) {
      this.appsFlyerLib = lib;
      this.map = map;
      this.weakCtx = reference;
   }

   @Override
   public final void onDataReceived(Map<String, String> attributionDeeplinkResult) {
      Iterator iterator = attributionDeeplinkResult.keySet().iterator();

      while(iterator.hasNext()) {
         String key = (String)iterator.next();
         // Incoming values overwrite existing entries with the same key, and the stored map itself
         // is changed in place.
         this.map.put(key, attributionDeeplinkResult.get(key));
      }

      this.cacheAttribution(this.map);
      AppsFlyerLib.sendAttributionDeeplinkCallback(this.map);
   }

   @Override
   public final void onFailure(String errorMessage) {
      // With no listener registered, nothing is cached and the error is dropped.
      if(AppsFlyerLib.attributionListener != null) {
         this.cacheAttribution(this.map);
         AppsFlyerLib.attributionListener.onAttributionFailure(errorMessage);
      }

   }

   // Stores the attribution data as JSON while the context is still available.
   private void cacheAttribution(Map<String, String> deeplinkMap) {
      // Once the context has been garbage-collected, saving is skipped.
      if(this.weakCtx.get() != null) {
         String deeplinkStr = (new JSONObject(deeplinkMap)).toString();
         AppsFlyerLib.saveStringPreference((Context)this.weakCtx.get(), "deeplinkAttribution", deeplinkStr);
      }

   }
}
