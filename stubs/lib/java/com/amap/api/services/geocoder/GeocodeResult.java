// Stand-in for AMap's search SDK (GeocodeResult), which no registry serves; the stand-in never
// does forward geocoding, so this is never delivered.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
