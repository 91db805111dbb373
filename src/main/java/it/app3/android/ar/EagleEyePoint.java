/*
 * Holds one point of interest with its position, name, id and description, together with an
 * observer position and further values (distance, projected coordinates, angle, color, visibility)
 * that callers fill in. Nothing in the class computes those values; it only stores, copies and
 * prints them. Identity is the integer id alone: equals and hashCode ignore every coordinate, so a
 * point keeps its place in a hash set or map while its position changes.
 */
package it.app3.android.ar;

/**
 * Contain all points of interst information and calculation parameter
 */

public class EagleEyePoint {

    /**
     * Sole basis of equals and hashCode; two points with the same id are equal whatever their
     * other fields hold.
     */
    protected int id;
    protected String name;
    protected String description;
    /**
     * Starts at 0, and constructors that take no maxDistanceMt leave it there.
     */
    protected double maxDistanceMt=0;
    protected double latitude;
    protected double longitude;
    protected double altitudeMt;
    /**
     * The eye fields hold the observer's position; only the six-argument constructor, the copy
     * constructor and the setters fill them.
     */
    protected double eyeLatitude;
    protected double eyeLongitude;
    protected double eyeAltitudeMt;
    /**
     * eyeDistance through eyeAngle are never derived here; they hold whatever a caller last set,
     * and are 0 on a point built by any constructor other than the copy constructor.
     */
    protected double eyeDistance;
    protected double eyeDistanceMt;
    protected double eyePrjLatitude;
    protected double eyePrjLongitude;
    protected double eyePrjLatitudeMt;
    protected double eyePrjLongitudeMt;
    protected double eyePrjAltitudeMt;
    protected double eyeAngle;
    /**
     * color defaults to 0 and visible to false until a setter or the copy constructor changes
     * them.
     */
    protected int color;
    protected boolean visible;

    /**
     * Leaves every field at its Java default, id 0 included, so all points built this way compare
     * equal until setId is called.
     */
    public EagleEyePoint() {
    }

    public EagleEyePoint(double latitude, double longitude, double altitudeMt) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitudeMt = altitudeMt;
    }

    /**
     * Arguments interleave the two positions: point latitude, longitude, then eye latitude,
     * longitude, then point altitude, eye altitude; since all are doubles, a swapped order still
     * compiles.
     */
    public EagleEyePoint(double latitude, double longitude, double eyeLatitude, double eyeLongitude, double altitudeMt, double eyeAltitudeMt) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.eyeLatitude = eyeLatitude;
        this.eyeLongitude = eyeLongitude;
        this.altitudeMt = altitudeMt;
        this.eyeAltitudeMt = eyeAltitudeMt;
    }

    /**
     * Copies all twenty fields one by one, the String fields sharing the same instances; a field
     * added to the class must be added here too or copies will lose it.
     */
    public EagleEyePoint(EagleEyePoint eep) {
        this.id=eep.id;
        this.name=eep.name;
        this.maxDistanceMt=eep.maxDistanceMt;
        this.latitude = eep.latitude;
        this.longitude=eep.longitude;
        this.altitudeMt = eep.altitudeMt;
        this.eyeAltitudeMt = eep.eyeAltitudeMt;
        this.eyeLatitude = eep.eyeLatitude;
        this.eyeLongitude = eep.eyeLongitude;
        this.eyePrjLatitude = eep.eyePrjLatitude;
        this.eyePrjLongitude = eep.eyePrjLongitude;
        this.eyePrjLatitudeMt = eep.eyePrjLatitudeMt;
        this.eyePrjLongitudeMt = eep.eyePrjLongitudeMt;
        this.eyePrjAltitudeMt = eep.eyePrjAltitudeMt;
        this.eyeAngle = eep.eyeAngle;
        this.visible = eep.visible;
        this.color = eep.color;
        this.eyeDistanceMt = eep.eyeDistanceMt;
        this.eyeDistance = eep.eyeDistance;
        this.description = eep.description;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also rejects null and accepts subclasses, so a subclass instance with the
        // same id equals this one.
        if (!(obj instanceof EagleEyePoint))
            return false;
        EagleEyePoint point2 = (EagleEyePoint) obj;
        return point2.getId()==this.getId();
    }

    @Override
    public int hashCode() {
        // Returning the id keeps hashCode consistent with equals: equal ids give equal hashes.
        return id;
    }

    /**
     * description is set only here, in the copy constructor and by setDescription; the next
     * constructor leaves it null.
     */
    public EagleEyePoint(double latitude, double longitude, double altitudeMt, String name, int id, String description, double maxDistanceMt) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitudeMt = altitudeMt;
        this.name = name;
        this.id = id;
        this.maxDistanceMt = maxDistanceMt;
        this.description = description;
    }

    public EagleEyePoint(double latitude, double longitude, double altitudeMt, String name, int id, double maxDistanceMt) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitudeMt = altitudeMt;
        this.name = name;
        this.id = id;
        this.maxDistanceMt = maxDistanceMt;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAltitudeMt() {
        return altitudeMt;
    }

    /**
     * Writes the same field as setAltitudeMt; either can be used.
     */
    public void setAltitude(double altitudeMt) {
        this.altitudeMt = altitudeMt;
    }

    public double getEyeAltitudeMt() {
        return eyeAltitudeMt;
    }

    public void setEyeAltitudeMt(double eyeAltitudeMt) {
        this.eyeAltitudeMt = eyeAltitudeMt;
    }

    public double getEyeLatitude() {
        return eyeLatitude;
    }

    public void setEyeLatitude(double eyeLatitude) {
        this.eyeLatitude = eyeLatitude;
    }

    public double getEyeLongitude() {
        return eyeLongitude;
    }

    public void setEyeLongitude(double eyeLongitude) {
        this.eyeLongitude = eyeLongitude;
    }

    public double getEyePrjLatitude() {
        return eyePrjLatitude;
    }

    public void setEyePrjLatitude(double eyePrjLatitude) {
        this.eyePrjLatitude = eyePrjLatitude;
    }

    public double getEyePrjLongitude() {
        return eyePrjLongitude;
    }

    public void setEyePrjLongitude(double eyePrjLongitude) {
        this.eyePrjLongitude = eyePrjLongitude;
    }

    public double getEyePrjLatitudeMt() {
        return eyePrjLatitudeMt;
    }

    public void setEyePrjLatitudeMt(double eyePrjLatitudeMt) {
        this.eyePrjLatitudeMt = eyePrjLatitudeMt;
    }

    public double getEyePrjLongitudeMt() {
        return eyePrjLongitudeMt;
    }

    public void setEyePrjLongitudeMt(double eyePrjLongitudeMt) {
        this.eyePrjLongitudeMt = eyePrjLongitudeMt;
    }

    public double getEyePrjAltitudeMt() {
        return eyePrjAltitudeMt;
    }

    public void setEyePrjAltitudeMt(double eyePrjAltitudeMt) {
        this.eyePrjAltitudeMt = eyePrjAltitudeMt;
    }

    public double getEyeAngle() {
        return eyeAngle;
    }

    public void setEyeAngle(double eyeAngle) {
        this.eyeAngle = eyeAngle;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getEyeDistanceMt() {
        return eyeDistanceMt;
    }

    public void setEyeDistanceMt(double eyeDistanceMt) {
        this.eyeDistanceMt = eyeDistanceMt;
    }

    public void setAltitudeMt(double altitudeMt) {
        this.altitudeMt = altitudeMt;
    }

    public double getEyeDistance() {
        return eyeDistance;
    }

    public void setEyeDistance(double eyeDistance) {
        this.eyeDistance = eyeDistance;
    }

    public double getMaxDistanceMt() {
        return maxDistanceMt;
    }

    public void setMaxDistanceMt(double maxDistanceMt) {
        this.maxDistanceMt = maxDistanceMt;
    }

    public int getId() {
        return id;
    }

    /**
     * Changing the id changes both equality and the hash, so a point held in a hash-based
     * collection must not be given a new id there.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order, including ones left at their defaults, and a
        // null name or description appears as "null".
        return "EagleEyePoint [id=" + id + ", name=" + name + ", description=" + description + ", maxDistanceMt=" + maxDistanceMt + ", latitude=" + latitude + ", longitude=" + longitude
                + ", altitudeMt=" + altitudeMt + ", eyeLatitude=" + eyeLatitude + ", eyeLongitude=" + eyeLongitude + ", eyeAltitudeMt=" + eyeAltitudeMt + ", eyeDistance=" + eyeDistance
                + ", eyeDistanceMt=" + eyeDistanceMt + ", eyePrjLatitude=" + eyePrjLatitude + ", eyePrjLongitude=" + eyePrjLongitude + ", eyePrjLatitudeMt=" + eyePrjLatitudeMt
                + ", eyePrjLongitudeMt=" + eyePrjLongitudeMt + ", eyePrjAltitudeMt=" + eyePrjAltitudeMt + ", eyeAngle=" + eyeAngle + ", color=" + color + ", visible=" + visible + "]";
    }
}
