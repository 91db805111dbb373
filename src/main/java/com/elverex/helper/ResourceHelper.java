/*
 * Maps each map resource type to its display data: a localized name, a drawable and a marker icon
 * number. All three lookups switch over the same enum, so a new constant needs a case in each of
 * them. Without those cases it gets the defaults: an empty name, the default risk drawable and
 * marker 47.
 */
package com.elverex.helper;

import android.content.Context;

import com.elverex.R;

public class ResourceHelper {

    public enum ResourceType {
        STRATEGIC_STRUCTURES,
        WAITING_AREA,
        RECEPTION_AREA,
        GATHERING_AREA,
        ACCESS_POINTS,
        GATE,
        CRITICAL_POINT,
        ESCAPE
    }


    /**
     * A null type throws NullPointerException at the switch, so the default branch is reached only
     * by a constant that has no case.
     */
    public static String getNameResource(Context ctx, ResourceType type){
        switch (type){
            case STRATEGIC_STRUCTURES: return ctx.getString(R.string.strategic_structure);
            case WAITING_AREA: return ctx.getString(R.string.waiting_area);
            case RECEPTION_AREA: return ctx.getString(R.string.reception_area);
            case GATHERING_AREA: return ctx.getString(R.string.gathering_area);
            case ACCESS_POINTS: return ctx.getString(R.string.access_point);
            case GATE: return ctx.getString(R.string.gate);
            case CRITICAL_POINT: return ctx.getString(R.string.critical_point);
            case ESCAPE: return ctx.getString(R.string.escape);
            default: return "";
        }
    }

    /**
     * Unlike the name lookup, this needs no Context because it returns a resource id, not a
     * resolved string.
     */
    public static int getImageResource(ResourceType type){
        switch (type){
            case STRATEGIC_STRUCTURES: return R.drawable.struttura_strategica;
            case WAITING_AREA: return R.drawable.area_attesa;
            case RECEPTION_AREA: return R.drawable.area_accoglienza;
            case GATHERING_AREA: return R.drawable.aree_ammassamento;
            case ACCESS_POINTS: return R.drawable.punti_accesso;
            case GATE: return R.drawable.cancello;
            case CRITICAL_POINT: return R.drawable.punto_critico;
            case ESCAPE: return R.drawable.via_di_fuga;
            default: return R.drawable.rischio_default;
        }
    }

    /**
     * Returns a fixed number for each type. An unmatched type shares 47 with STRATEGIC_STRUCTURES.
     */
    public static int getIconMarkerNumber(ResourceType type){
        switch (type){
            case STRATEGIC_STRUCTURES: return 47;
            case WAITING_AREA: return 54;
            case RECEPTION_AREA: return 56;
            case GATHERING_AREA: return 57;
            case ACCESS_POINTS: return 59;
            case GATE: return 68;
            case CRITICAL_POINT: return 69;
            case ESCAPE: return 70;
            default: return 47;
        }
    }


}
