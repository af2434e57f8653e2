/*
 * Handle that detaches the listener stored under one origin in the connector's map.
 */
package com.google.firebase.analytics.connector;

import android.util.Log;

final class zza implements AnalyticsConnector.AnalyticsConnectorHandle {
  private final AnalyticsConnectorImpl b;
  private final String a;
  
  zza(AnalyticsConnectorImpl connector, String origin) {
    this.b = connector;
    this.a = origin;
  }
  
  @Override
  public final void unregister() {
    // If the connector's check on the origin fails, only a debug line is logged and nothing is
    // removed.
    if (!this.b.zzfc(this.a)) {
      Log.d("FA-C", "No listener registered");
      return;
    }
    // A non-null listener receives onMessageTriggered(0, null) before its map entry is removed.
    AnalyticsConnector.AnalyticsConnectorListener analyticsConnectorListener = this.b.zzbog.get(this.a).getListener();
    if (analyticsConnectorListener != null)
      analyticsConnectorListener.onMessageTriggered(0, null); 
    this.b.zzbog.remove(this.a);
  }
}
