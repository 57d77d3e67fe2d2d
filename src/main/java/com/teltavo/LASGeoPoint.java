package com.teltavo;

import android.location.Location;

/**
 * LASGeoPoint represents a latitude / longitude point that may be associated
 * with a saved object.
 */
public class LASGeoPoint {
    /**
     * Mean radius of the Earth, in kilometers.
     */
    public static final double EARTH_MEAN_RADIUS_KM = 6371.0;

    /**
     * Conversion of one kilometer to miles.
     */
    public static final double ONE_KM_TO_MILES = 1.609344;

    private double latitude;
    private double longitude;

    /**
     * Creates a new default point with latitude and longitude set to
     * 0.0.
     */
    public LASGeoPoint() {
        latitude = 0.0;
        longitude = 0.0;
    }

    /**
     * Creates a new point with the specified latitude and longitude.
     *
     * @param latitude  The point's latitude.
     * @param longitude The point's longitude.
     */
    public LASGeoPoint(double latitude, double longitude) {
        // Goes through the setters so the range checks also apply on construction.
        setLatitude(latitude);
        setLongitude(longitude);
    }

    /**
     * Set the latitude of this point.
     *
     * @param latitude The point's latitude.
     * @throws IllegalArgumentException if latitude is outside of the range [-90.0, 90.0].
     */
    public void setLatitude(double latitude) {
        // Both bounds are inclusive: 90.0 and -90.0 are accepted, while 90.0001 throws.
        if ((latitude > 90.0) || (latitude < -90.0)) {
            throw new IllegalArgumentException("Latitude must be within the range (-90.0, 90.0).");
        }
        this.latitude = latitude;
    }

    /**
     * Get the latitude of this point.
     *
     * @return Latitude
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * Set the longitude of this point.
     *
     * @param longitude The point's longitude.
     * @throws IllegalArgumentException if longitude is outside of the range [-180.0, 180.0].
     */
    public void setLongitude(double longitude) {
        // Both bounds are inclusive: 180.0 and -180.0 are accepted.
        if ((longitude > 180.0) || (longitude < -180.0)) {
            throw new IllegalArgumentException("Longitude must be within the range (-180.0, 180.0).");
        }
        this.longitude = longitude;
    }

    /**
     * Get the longitude of this point.
     *
     * @return Longitude
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * Get distance in kilometers between this point and another GeoPoint.
     *
     * @param point GeoPoint describing the other point being measured against.
     */
    public double distanceInKilometersTo(LASGeoPoint point) {
        Location location = new Location("");
        location.setLatitude(this.latitude);
        location.setLongitude(this.longitude);

        Location otherLocation = new Location("");
        otherLocation.setLatitude(point.latitude);
        otherLocation.setLongitude(point.longitude);

        // Location.distanceTo returns meters.
        return location.distanceTo(otherLocation) / 1000.0;
    }

    /**
     * Get distance in miles between this point and another GeoPoint.
     *
     * @param point GeoPoint describing the other point being measured against.
     */
    public double distanceInMilesTo(LASGeoPoint point) {
        // The constant holds kilometers per mile, so dividing gives miles: 16.09344 km gives 10.0
        // miles.
        return distanceInKilometersTo(point) / ONE_KM_TO_MILES;
    }

    /**
     * Get distance in radians between this point and another GeoPoint. This is the smallest angular
     * distance between the two points.
     *
     * @param point GeoPoint describing the other point being measured against.
     */
    public double distanceInRadiansTo(LASGeoPoint point) {
        // Arc length over radius gives the central angle, so 6371 km gives 1.0 radian.
        return distanceInKilometersTo(point) / EARTH_MEAN_RADIUS_KM;
    }

    /**
     * Returns a string representation of this point.
     *
     * @return The point as latitude, longitude.
     */
    @Override
    public String toString() {
        return "[Latitude = " + latitude + " , Longitude = " + longitude + "]";
    }
}
