/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not
 * served here: only the members the app calls. No ad is ever served.
 */
package com.google.android.gms.ads.initialization;

/**
 * Status handed to the start-up listener.
 */
public interface InitializationStatus {
}
