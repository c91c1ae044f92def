/*
 * A stand-in for Google Play services' Api type (com.google.android.gms:play-services-base),
 * whose client needs the Play services host app that these machines lack.
 */
package com.google.android.gms.common.api;

/**
 * Names an API that a GoogleApiClient is built for, such as LocationServices.API.
 */
public final class Api {
}
