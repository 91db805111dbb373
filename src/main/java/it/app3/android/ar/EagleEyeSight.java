package it.app3.android.ar;

import android.location.Location;

import it.app3.android.ar.utils.GeoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds the user's eye position, orientation and points of interest, and works out which points
 * fall inside the viewing cone. Only calculateVisiblePoints() is synchronized; the setters and
 * addPoint() are not.
 */
public class EagleEyeSight {
	protected static final String TAG = "EagleEyeSight";
	// position of the user
	protected EagleEyePoint eyePos;
	// wall delimiters
	protected double maxAltitudeMt, maxLongitudeMt;
	/**
	 * ltt is only computed when eyePos is non-null. getMaxLatitude() and the visibility test in
	 * calculateVisiblePoints() read it without a check.
	 */
	protected EagleEyeLatLng rb, lt, ltt;
	// viewing angle in radiant
	// horizontal angle
	protected double viewingAngleH = 1.1;
	// vertical angle
	protected double viewingAngleV = 1.1;
	// rotation angles in radiant
	protected double azimuthAngle = 0; // from North in a clockwise direction
	protected double rollAngle = 0;
	protected double pitchAngle = 0;
	// radius of the circle where you'll find your points of interest
	protected double maxDistanceMt = 100000;
	// maximum number of points that you can see contemporarily
	protected int maxPoints = DEFAULT_MAX_POINTS;
	// situation data
	protected List<EagleEyePoint> points = new ArrayList<EagleEyePoint>();
	protected List<EagleEyePoint> visiblePoints = new ArrayList<EagleEyePoint>();
	protected List<EagleEyePoint> nearPoints = new ArrayList<EagleEyePoint>();

	public static final int DEFAULT_MAX_POINTS = 40;
	/**
	 * This doubles as a sentinel. setMaxDistanceMt caps larger values to it, and when
	 * maxDistanceMt equals it calculateVisiblePoints drops its eye-distance limit, so any request
	 * above 200 km means no limit.
	 */
	public static final int INFINITE_DISTANCE = 200000;// 200Km
	public static final int DEFAULT_MAX_DISTANCE_MT = 100000;// 100Km
	public static final double DEFAULT_VIEWING_ANGLE_RAD = 1.1;

	protected Location lastKnownUserLocation;

	/**
	 * Initialize the object
	 * 
	 * @param pUserEyePos
	 *            The EagleEyePoint of the user
	 */
	public EagleEyeSight(EagleEyePoint pUserEyePos) {
		this.eyePos = pUserEyePos;
		setMaxDistanceMt(DEFAULT_MAX_DISTANCE_MT);
	}

	/**
	 * Initialize the object
	 * 
	 * @param pUserEyePos
	 *            The EagleEyePoint of the user
	 * @param pMaxDistanceMt
	 *            Maximum distance to calculate the translated point
	 */
	public EagleEyeSight(EagleEyePoint pUserEyePos, double pMaxDistanceMt) {
		this.eyePos = pUserEyePos;
		setMaxDistanceMt(pMaxDistanceMt);
	}

	/**
	 * Initialize the object
	 * 
	 * @param pUserEyePos
	 *            The EagleEyePoint of the user
	 * @param pViewingAngleXRad
	 *            Horizontal viewing angle
	 * @param pViewingAngleYRad
	 *            Vertical viewing angle
	 * @param pMaxDistanceMt
	 *            Maximum distance to calculate the translated point
	 */
	public EagleEyeSight(EagleEyePoint pUserEyePos, double pViewingAngleXRad, double pViewingAngleYRad,
			double pMaxDistanceMt) {
		this.eyePos = pUserEyePos;
		this.viewingAngleH = pViewingAngleXRad;
		this.viewingAngleV = pViewingAngleYRad;
		setMaxDistanceMt(pMaxDistanceMt);
	}

	/**
	 * Set the maximum distance to calculate the translated point, by default is
	 * 100Km
	 * 
	 * @param pMaxDistanceMt
	 *            Maximum distance
	 */
	public void setMaxDistanceMt(double pMaxDistanceMt) {
		// The stored distance is capped at INFINITE_DISTANCE
		if (pMaxDistanceMt > INFINITE_DISTANCE) {
			this.maxDistanceMt = INFINITE_DISTANCE;
		} else {
			this.maxDistanceMt = pMaxDistanceMt;
		}

		// The constructors assign eyePos before calling this, and setEyePos calls it again, so the
		// wall and limits always follow the current eye position.
		if (eyePos != null) {
			calculateLeftTopWall(eyePos, maxDistanceMt);

			// Half-height of the view at the stored distance. For example, 1.1 rad at 100000 m
			// gives tan(0.55) * 100000 ≈ 61300 m.
			this.maxAltitudeMt = Math.abs(Math.tan(viewingAngleV / 2) * maxDistanceMt);
			this.maxLongitudeMt = Math.abs(Math.tan(viewingAngleH / 2) * maxDistanceMt);
		}
	}

	/**
	 * Set the maximum number of elements
	 * 
	 * @param pMaxPoints
	 *            The maximum number of elements that you can see
	 */
	public void setMaxPoints(int pMaxPoints) {
		this.maxPoints = pMaxPoints;
	}

	/**
	 * Get the user point of vision
	 * 
	 * @return user point of vision
	 */
	public EagleEyePoint getEyePos() {
		return eyePos;
	}

	/**
	 * Update the user point of vision
	 * 
	 * @param pEyePos
	 *            The new user point of vision
	 */
	public void setEyePos(EagleEyePoint pEyePos) {
		// Re-applying the stored distance recomputes ltt and the altitude/longitude limits for the
		// new position.
		this.eyePos = pEyePos;
		// Update the maxDistance
		setMaxDistanceMt(this.maxDistanceMt);
	}

	/**
	 * Return the maximum distance from the user point of vision
	 * 
	 * @return the maximum distance from the user point of vision in meters
	 *         [mt.]
	 */
	public double getMaxDistanceMt() {
		return maxDistanceMt;
	}

	/**
	 * return the angular latitude for the maximum screen distance.
	 * 
	 * @return the latitude of the translated left top wall point
	 */
	public double getMaxLatitude() {

		return ltt.latitude;

	}

	/**
	 * Set the azimuth angle (clockwise angle from north)
	 * 
	 * @param pAzimuthAngleRad
	 *            angle between the camera and north in clockwise angle in
	 *            radiants
	 */
	public void setAzimuthAngle(double pAzimuthAngleRad) {
		this.azimuthAngle = pAzimuthAngleRad;
	}

	/**
	 * Set the roll angle (angle from horizon)
	 * 
	 * @param pRollAngleRad
	 *            roll angle in radiants
	 */
	public void setRollAngle(double pRollAngleRad) {
		this.rollAngle = pRollAngleRad;
	}

	/**
	 * Set the pitch angle (angle from the up vertical axis)
	 * 
	 * @param pPitchAngleRad
	 *            pitch angle in radiants
	 */
	public void setPitchAngle(double pPitchAngleRad) {
		this.pitchAngle = pPitchAngleRad;
	}

	/**
	 * Add a new point in the data set
	 * 
	 * @param pPoint
	 *            The point to add
	 */
	public void addPoint(EagleEyePoint pPoint) {
		this.points.add(pPoint);
	}

	/**
	 * Clear the data set and the 'nearPoints' object
	 */
	public void clearPoints() {
		this.points.clear();
		this.nearPoints.clear();
	}

	/**
	 * Get the near data set
	 * 
	 * @return The data set near the user point of vision, updated with last
	 *         calculateVisiblePoints() call
	 */
	public List<EagleEyePoint> getPoints() {
		// Returns the working copies in nearPoints, not the added points. The same list instance
		// is cleared and refilled on every calculation.
		return nearPoints;
	}

	/**
	 * Get the visible points data set
	 * 
	 * @return The visible data set, updated with last calculateVisiblePoints()
	 *         call
	 */
	public List<EagleEyePoint> getVisiblePoints() {
		// Cleared and refilled in place by calculateVisiblePoints, so a caller holding this list
		// sees it change.
		return this.visiblePoints;
	}

	/**
	 * Get the horizontal viewing angle
	 * 
	 * @return the horizontal viewing angle in radiants
	 */
	public double getViewingAngleH() {
		return viewingAngleH;
	}

	/**
	 * Set the horizontal viewing angle of the phone
	 * 
	 * @param pViewingAngleXRad
	 *            the horizontal viewing angle in radiants
	 */
	public void setViewingAngleH(double pViewingAngleXRad) {
		// maxAltitudeMt and maxLongitudeMt are not recomputed here. A new angle only reaches them
		// at the next setMaxDistanceMt or setEyePos call.
		this.viewingAngleH = pViewingAngleXRad;
	}

	/**
	 * Get the vertical viewing angle
	 * 
	 * @return the vertical viewing angle in radiants
	 */
	public double getViewingAngleV() {
		return viewingAngleV;
	}

	/**
	 * Set the vertical viewing angle of the phone
	 * 
	 * @param pViewingAngleYRad
	 *            the vertical viewing angle in radiants
	 */
	public void setViewingAngleV(double pViewingAngleYRad) {
		this.viewingAngleV = pViewingAngleYRad;
	}

	/**
	 * Set the last known user location
	 * 
	 * @param pLocation
	 *            the last known user Location
	 */
	public void setLastKnownUserLocation(Location pLocation) {
		this.lastKnownUserLocation = pLocation;
	}

	/**
	 * Collect the points near the user, translate them in the observer's eye
	 * reference point and fill the visible points data set
	 */
	public synchronized void calculateVisiblePoints() {

		// If the visual field is not init, don't go forward
		if (eyePos == null) {
			return;
		}

		// The distance filter uses lastKnownUserLocation, not eyePos. Without it the user location
		// keeps Location's default coordinates (0, 0).
		Location userLocation = new Location("user"); //$NON-NLS-1$
		if (lastKnownUserLocation != null) {
			userLocation.setLatitude(lastKnownUserLocation.getLatitude());
			userLocation.setLongitude(lastKnownUserLocation.getLongitude());
		}

		nearPoints.clear();

		for (EagleEyePoint point : points) {
			Location geoPoint = new Location("point"); //$NON-NLS-1$
			geoPoint.setLatitude(point.getLatitude());
			geoPoint.setLongitude(point.getLongitude());

			// if the distance is < maxDistanceMt
			if (userLocation.distanceTo(geoPoint) < maxDistanceMt) {
				// A copy is stored, so the eye coordinates written later never touch the points in
				// the data set.
				nearPoints.add(new EagleEyePoint(point));
			}

		}

		// Calculate the position of the point in the user point of vision using
		// the distance
		calculateEyeCoordinates(nearPoints);

		// Sorting by absolute eye latitude orders points by how near they are to the longitude
		// axis. With maxPoints 0 the order is left as collected.
		if (maxPoints != 0) {
			// Sort the array using the proximity to latitudine axes
			Collections.sort(nearPoints, new ProximityEyeLatComparator());
		}

		visiblePoints.clear();
		for (EagleEyePoint visiblePoint : nearPoints) {
			// A point passes the next test when it is within maxDistanceMt (or the sight is
			// unlimited) and within its own max distance, where 0 means it has no limit of its
			// own.
			visiblePoint.setEyeDistanceMt(GeoUtils.toMeters(visiblePoint.getEyeDistance()));

			// if less then max distance
			if (((visiblePoint.getEyeDistanceMt() < maxDistanceMt)
					|| (maxDistanceMt == INFINITE_DISTANCE))
					&& ((visiblePoint.getMaxDistanceMt() == 0)
							|| ((visiblePoint.getEyeDistanceMt() < visiblePoint.getMaxDistanceMt())
									))) {
				// Rotato i punti come se la projezione fosse la
				// maxDistanceDismt del cono
				calculatePrjCoordinates(visiblePoint);

				// se è visibile
				if ((visiblePoint.getEyeLatitude() > 0)
						&& (visiblePoint.getEyeLatitude() < ltt.latitude)
						&& (Math.abs(visiblePoint.getEyePrjAltitudeMt()) < maxAltitudeMt)
						&& (Math.abs(visiblePoint.getEyePrjLongitudeMt()) < maxLongitudeMt)
						&& (Math.abs(visiblePoint.getEyeAngle()) < (viewingAngleH / 2) + 0.1)) {
					// se siamo arrivati qui vuol dire che il punto è visibile

					// apply the roll angle to the projected point
					calculateHorizon(visiblePoint);

					// This is reached only for points in front of the user (eyeLatitude > 0),
					// nearer than ltt, inside both half-extents, and within half the horizontal
					// angle plus a 0.1 rad margin.
					visiblePoint.setVisible(true);
					visiblePoints.add(visiblePoint);
				}
			}
		}

		// With maxPoints 0 every visible point stays; otherwise the first maxPoints, the nearest to
		// the axis.
		if (maxPoints == 0) {
			return;
		}
		if (visiblePoints.size() > maxPoints) {
			visiblePoints.subList(maxPoints, visiblePoints.size()).clear();
		}

	}

	/**
	 * Given a EagleEyePoint and a distance it calculate the coordinates of the
	 * down right corner on (0,0) reference point
	 * 
	 * @param pUserEyePos
	 *            The EagleEyePoint of the user
	 * @param paMaxDistanceMt
	 *            The distance that you are interested in
	 */
	protected void calculateRightBottomWall(EagleEyePoint pUserEyePos, double paMaxDistanceMt) {
		// calculate right bottom coordinates using: Lt= atan(G+L) and
		// Gt=atan(B+G)

		/**
		 * iViewField è la distanza massima che possiamo vedere quindi EAGLE_EYE
		 * è il raggio di proezione P = P1 LX = x LY=y G = maxlat B = maxlon L =
		 * Lomg LX = lonx + dist/EARTH_R * (180/pi) LY = lonx +
		 * dist/EARTH_R*cos(latx*pi/180) * (180/pi)
		 */

		double deltaLat = (paMaxDistanceMt / 6.378E06) * 57.29;
		double CorrFact = Math.cos(pUserEyePos.getLatitude() / 57.29);
		double deltaLong = paMaxDistanceMt * 57.29 / (CorrFact * 6.378E06);

		// aggiungiamo un piccolo quantitativo alla latitudine
		rb = new EagleEyeLatLng((pUserEyePos.getLatitude() - deltaLat + 0.0001), (pUserEyePos.getLongitude() + deltaLong));

	}

	/**
	 * Given a EagleEyePoint and a distance it calculate the coordinates of the
	 * left top corner on (0,0) reference point
	 * 
	 * @param pUserEyePos
	 *            The EagleEyePoint of the user
	 * @param paMaxDistanceMt
	 *            The distance that you are interested in
	 */
	protected void calculateLeftTopWall(EagleEyePoint pUserEyePos, double paMaxDistanceMt) {

		// calculate left top coordinates using: Lt= atan(G+L) and
		// Gt=atan(B+G)

		double deltaLat;

		// set the left point using formula
		deltaLat = ((paMaxDistanceMt / 6.378E06) * 57.29);

		// deltaLat turns the distance into degrees of arc using the Earth radius in meters and
		// degrees per radian. For example, 100000 / 6.378E06 * 57.29 ≈ 0.898°.
		lt = new EagleEyeLatLng((pUserEyePos.getLatitude() + deltaLat), -(pUserEyePos.getLatitude() + deltaLat));
		// translate this point in the eyePos reference point
		ltt = GeoUtils.translatePoint(eyePos, lt);

		// aggiungiamo un piccolo quantitativo per il
		// confronto di velocizzaione e per la nuvola di punti in anteprima
		ltt = new EagleEyeLatLng(ltt.latitude + 0.001, -ltt.latitude - 0.001);

	}

	/**
	 * Given a data set it calculates the point in the EagleEye Reference Point
	 * (point of view of the user)
	 * 
	 * @param pPoints
	 *            The data set
	 */
	protected void calculateEyeCoordinates(List<EagleEyePoint> pPoints) {
		EagleEyeLatLng userSpacePoint;
		// calculateo le distanze da userPos (spazio coordinate) nello spazio
		// per ogni punto
		for (EagleEyePoint point : pPoints) {
			EagleEyeLatLng nearPos = new EagleEyeLatLng(point.getLatitude(), point.getLongitude());
			// The translated point is then rotated by the azimuth, so the eye coordinates are
			// relative to the viewing direction.
			userSpacePoint = GeoUtils.translatePoint(eyePos, nearPos);

			// rotate the space coordinates due to the azimuth angle
			userSpacePoint = GeoUtils.rotatePoint(userSpacePoint, azimuthAngle);

			// store the rotated coordinates
			point.setEyeLatitude(userSpacePoint.latitude);
			point.setEyeLongitude(userSpacePoint.longitude);
			// Eye distance is in the same units as the translated coordinates. The caller converts
			// it with GeoUtils.toMeters.
			point.setEyeDistance(Math.sqrt(Math.pow(userSpacePoint.latitude, 2)
					+ Math.pow(userSpacePoint.longitude, 2)));
		}
	}

	/**
	 * Given a EagleEyePoint it calculates projection point
	 * 
	 * @param p
	 *            The point
	 */
	protected void calculatePrjCoordinates(EagleEyePoint p) {
		// calculate the eye zx angle
		double angle = Math.atan(p.getEyeLongitude() / p.getEyeLatitude());
		// With eyeLatitude 0 the ratio is infinite (NaN for 0/0). Such points then fail the
		// eyeLatitude > 0 test in the caller.
		p.setEyeAngle(angle);

		// 70-30 using the known point coordinate.
		p.setEyePrjLatitude(ltt.latitude * 0.7 + p.getEyeLatitude() * 0.3);
		// This blends 70% of the wall latitude with 30% of the point's own, e.g. 0.9 and 0.3 give
		// 0.72. It has to be set before getEyeAltitudeMt, which reads the projected latitude in
		// meters.
		p.setEyePrjLatitudeMt(GeoUtils.toMeters(p.getEyePrjLatitude()));

		// set the real projection point longitude
		p.setEyePrjLongitude(ltt.latitude * Math.tan(angle));
		p.setEyePrjLongitudeMt(GeoUtils.toMeters(p.getEyePrjLongitude()));

		// calculate/scale the altitude in the PRJ scenario given a distance
		// from the longitude axes thru the trig-function:
		// angle= atan(altitude/prj-latitude)
		// then: y= max-distance * tan(angle)
		p.setEyeAltitudeMt(getEyeAltitudeMt(p));
		double gAngle = Math.atan(p.getEyeAltitudeMt() / GeoUtils.toMeters(p.getEyePrjLatitude()));

		// Rescales the elevation angle to the full max distance and truncates the result to whole
		// meters.
		p.setEyePrjAltitudeMt((int) (this.maxDistanceMt * Math.tan(gAngle)));

	}

	/**
	 * rotate the projected point by the roll angle.
	 * 
	 * @param pEyePoint
	 */
	protected void calculateHorizon(EagleEyePoint pEyePoint) {
		// apply the horizon to the predicted points

		SimplePoint translatedPoint = new SimplePoint(pEyePoint.getEyePrjLongitudeMt(),
				pEyePoint.getEyePrjAltitudeMt());
		// lo ruoto del rollAngle
		// Roll is applied after the visibility test, so a rotated point may land outside the
		// limits checked earlier.
		translatedPoint = GeoUtils.rotatePoint(translatedPoint, rollAngle);

		pEyePoint.setEyePrjAltitudeMt(translatedPoint.y);
		pEyePoint.setEyePrjLongitudeMt(translatedPoint.x);
	}

	/**
	 * Calculate the altitude of the point as seen from the user, applying the
	 * pitch angle
	 * 
	 * @param pEyePoint
	 * @return the altitude in meters
	 */
	protected double getEyeAltitudeMt(EagleEyePoint pEyePoint) {
		// The altitude comparisons below are exact on doubles. For example, an equal altitude with
		// 1000 m projected distance and a pitch of 0.1 rad gives about 99.8 m.
		double ret;

		// if the point is at the same altitude of the user.
		if ((pEyePoint.getAltitudeMt() - eyePos.getAltitudeMt()) == 0) {
			// we move the point by the pitch angle on the projected distance
			ret = pEyePoint.getEyePrjLatitudeMt() * Math.sin(pitchAngle);
		} else if (pitchAngle == 0) {// else if the point is every a point with
										// different altitude from the user and
										// pitch angle 0 (straight),
			// we leave the altitude difference as altitude.
			ret = pEyePoint.getAltitudeMt() - eyePos.getAltitudeMt();
			// we are lookin straight forward
		} else {
			// if both altitude and pitch angle the !=0 we was
			// 1) calculate the distance between point and user
			double distance = Math.sqrt(Math.pow(pEyePoint.getAltitudeMt() - eyePos.getAltitudeMt(), 2)
					+ Math.pow(pEyePoint.getEyePrjLatitudeMt(), 2));
			// 2) calculate the point angle
			double angle = Math.acos(Math.abs(pEyePoint.getAltitudeMt() - eyePos.getAltitudeMt()) / distance);
			// 3) apply the central point angle logic to the angle
			// if it's ABOVE the UsePitchAngle sum the StraightAngle
			if (pEyePoint.getAltitudeMt() - eyePos.getAltitudeMt() > 0) {
				// acos returns a value in [0, π], so both branches evaluate to π/2 − angle +
				// pitchAngle.
				if (pitchAngle > 0) {
					angle = Math.PI / 2 + pitchAngle - Math.abs(angle);
				} else {
					angle = Math.PI / 2 - Math.abs(angle) + pitchAngle;
				}
			} else {
				angle = Math.PI / 2 - Math.abs(angle) + pitchAngle;
			}
			// 4) return the new position on the distance calculated before
			ret = (distance * Math.sin(angle));

		}

		return ret;
	}

	/**
	 * Comparator for sorting the list by latitude value near to axes
	 */
	public class ProximityEyeLatComparator implements Comparator<EagleEyePoint> {
		@Override
		public int compare(EagleEyePoint o, EagleEyePoint o1) {
			// Double.compareTo orders NaN after every number, so points with an undefined eye
			// latitude sort last.
			return Double.valueOf(Math.abs(o.getEyeLatitude())).compareTo(
					Double.valueOf(Math.abs(o1.getEyeLatitude())));
		}
	}

}
