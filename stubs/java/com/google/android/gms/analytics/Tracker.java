/*
 * A stand-in for Google Analytics' Tracker (com.google.android.gms:play-services-analytics), whose
 * client needs the Play services host app that these machines lack. AnalyticsUtil only names the
 * type; nothing is called on it.
 */
package com.google.android.gms.analytics;

public class Tracker {
}
