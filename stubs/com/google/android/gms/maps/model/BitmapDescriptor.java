/*
 * Stand-in for the Google Maps Android API's BitmapDescriptor: the stand-in map draws no icons.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
