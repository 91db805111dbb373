/*
 * Stand-in for Google Play services' maps (com.google.android.gms:play-services-maps), whose map
 * needs Google Play services on a device. Only the members that the project calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float density) {
                return cameraPosition;
            }
        };
    }

    /**
     * Centres the bounds at the largest zoom that shows them whole, padding px inside each edge,
     * facing north. Applying it to a map view that has no size yet throws IllegalStateException.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height, float density) {
                if (width <= 0 || height <= 0) {
                    throw new IllegalStateException("Map size can't be 0: the map view has not been laid out yet");
                }
                double west = Projection.x(bounds.southwest.longitude);
                double east = Projection.x(bounds.northeast.longitude);
                if (east < west) {
                    east += 1; // across the 180th meridian
                }
                double north = Projection.y(bounds.northeast.latitude);
                double south = Projection.y(bounds.southwest.latitude);
                // World width in px that fits the bounds; a single point gives infinity, and the
                // map then stops at its maximum zoom.
                double worldPx = Math.min(Math.max(1, width - 2 * padding) / (east - west),
                        Math.max(1, height - 2 * padding) / (south - north));
                return new CameraPosition.Builder()
                        .target(Projection.latLng((west + east) / 2, (north + south) / 2))
                        .zoom((float) (Math.log(worldPx / (Projection.TILE_DP * density)) / Math.log(2)))
                        .build();
            }
        };
    }
}
