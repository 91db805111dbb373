package it.app3.android.ar;

/**
 * A latitude/longitude pair in degrees: a place, or an offset from the eye once translated into
 * its reference point.
 */
public class EagleEyeLatLng {

    public double latitude;
    public double longitude;

    public EagleEyeLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
