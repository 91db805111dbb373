package it.app3.android.maps.cluster;

import it.app3.android.maps.markers.MapMarker;

import java.util.ArrayList;
import java.util.List;

/**
 * A cluster is a group of markers from which one gets selected to be 
 * representative of the group, the idea being that you might show the 
 * selected representative item and only show other items on demand, like by 
 * tapping the representative. It does not contain actual instances of markers, 
 * rather it is a wrapper for a real MapMarker and its relative neighbors (other 
 * than itself).
 */
public class Cluster {

    /**
     * The representative marker; non-clusterizable markers still get a Cluster, but their
     * neighbors list stays empty.
     */
    public MapMarker marker;
    /**
     * Clusterizable markers within the cluster radius, never including the representative itself.
     */
    public List <MapMarker> neighbors = new ArrayList<MapMarker>();
}
