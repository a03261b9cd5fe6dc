// Stand-in for the Google Maps add-on's MapView: only the type, which CALL_MapMyLocation's constructor names; no code or layout makes one.
package com.google.android.maps;

public class MapView {
}
