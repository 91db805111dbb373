/*
 * Sorts a list of plan snapshots in place, either by creation date or by distance from a given
 * location, in ascending or descending order. The single static method picks a comparator from the
 * property and the direction. The caller's list is reordered and nothing is returned.
 */
package com.elverex.helper;

import android.location.Location;

import com.elverex.model.PlanSnapshot;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlanSnapshotSorterHelper {

    public enum PROPERTY {
        DISTANCE,
        TIME
    };

    /**
     * Any property other than TIME, including null, takes the distance branch. currentPoint is
     * used only in that branch and is passed unchanged to each snapshot's distance calculation.
     */
    public static void sort(List<PlanSnapshot> list, PROPERTY property, final boolean asc, final Location currentPoint){
        if (list == null || list.size() == 0) return;

        if(property == PROPERTY.TIME){
            Collections.sort(list, new Comparator<PlanSnapshot>() {
                @Override
                public int compare(PlanSnapshot lhs, PlanSnapshot rhs) {
                    if (asc) {
                        return lhs.getCreationDate().compareTo(rhs.getCreationDate());
                    } else {
                        // Descending order swaps the operands instead of negating the result,
                        // which keeps it correct when a comparison returns Integer.MIN_VALUE.
                        return rhs.getCreationDate().compareTo(lhs.getCreationDate());
                    }
                }
            });
        }
        else {
            Collections.sort(list, new Comparator<PlanSnapshot>() {
                @Override
                public int compare(PlanSnapshot lhs, PlanSnapshot rhs) {
                    if (asc) {
                        return Double.compare(lhs.getDistanceCalculated(currentPoint), rhs.getDistanceCalculated(currentPoint));
                    } else {
                        return Double.compare(rhs.getDistanceCalculated(currentPoint), lhs.getDistanceCalculated(currentPoint));
                    }
                }
            });
        }
    }

}
