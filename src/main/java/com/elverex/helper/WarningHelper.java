/*
 * Turns a warning's risk and level into an icon drawable, and opens a detail screen for the risk.
 * getWarningIcon chooses a lookup for each risk, and that lookup switches on the warning's weight.
 * Any risk or weight without a case yields 0, which is not a drawable id. openRiskDetail sends
 * hydraulic and hydrogeological risks to the level legend screen and weather risk to a bundled
 * PDF.
 */
package com.elverex.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elverex.ElverexApp;
import com.elverex.R;
import com.elverex.model.Warning;
import com.elverex.ui.LegendLevelActivity;
import com.elverex.ui.PdfActivity;
import com.elverex.ui.PlanAlertDisambiguationActivity;

public class WarningHelper {

    public static int getWarningIcon(Warning w){
        // A null warning or a null risk throws NullPointerException at the switch.
        switch (w.getRisk()){
            case IDRAULICO: return getIdraulicRiskIcon(w);
            case METEO: return getRainfallRiskIcon(w);
            case TEMPORALI: return getStormRiskIcon(w);
            case IDROGEOLOGICO: return getLandslideRiskIcon(w);
            default: return 0;
        }
    }

    /**
     * There is no ROSSO case here, so a red storm warning gets 0.
     */
    private static int getStormRiskIcon(Warning w) {
        switch (w.getWeight()){
            case VERDE: return R.drawable.ic_storm_green;
            case GIALLO: return R.drawable.ic_storm_yellow;
            case ARANCIO: return R.drawable.ic_storm_orange;
            default: return 0;
        }
    }

    private static int getLandslideRiskIcon(Warning w){
        switch (w.getWeight()){
            case VERDE: return R.drawable.ic_landslide_green;
            case GIALLO: return R.drawable.ic_landslide_yellow;
            case ARANCIO: return R.drawable.ic_landslide_orange;
            case ROSSO: return R.drawable.ic_landslide_red;
            default: return 0;
        }
    }

    /**
     * Hydraulic risk reuses the hydrogeological drawables.
     */
    private static int getIdraulicRiskIcon(Warning w) {
        switch (w.getWeight()){
            case VERDE: return R.drawable.ic_warning_idrogeologico_green;
            case GIALLO: return R.drawable.ic_warning_idrogeologico_yellow;
            case ARANCIO: return R.drawable.ic_warning_idrogeologico_orange;
            case ROSSO: return R.drawable.ic_warning_idrogeologico_red;
            default: return 0;
        }
    }

    /**
     * Rainfall uses its own scale from white to violet, so the green, yellow, orange and red
     * weights give 0.
     */
    private static int getRainfallRiskIcon(Warning w) {
        switch (w.getWeight()){
            case BIANCO: return R.drawable.ic_rainfall;
            case AZZURRO: return R.drawable.ic_rainfall_light_blue;
            case BLU_CHIARO: return R.drawable.ic_rainfall_blue;
            case BLU_SCURO: return R.drawable.ic_rainfall_deep_blue;
            case VIOLA: return R.drawable.ic_rainfall_violet;
            default: return 0;
        }
    }

    /**
     * Only IDROGEOLOGICO, IDRAULICO and METEO open a screen, and every other risk returns without
     * doing anything.
     */
    public static void openRiskDetail(Context cxt, Warning w){
        switch (w.getRisk()) {
            case IDROGEOLOGICO:
                openHydrogeologicalRiskDetail(cxt);
                break;
            case IDRAULICO:
                openHydrogeologicalRiskDetail(cxt);
                break;
            case METEO:
                openPDF(cxt, "rischio_temporali.pdf");
                break;
        }
    }

    /**
     * Starts the disambiguation screen with no extras.
     */
    public static void openDisambiguationPage(Activity activity) {
        Intent intent = new Intent(activity, PlanAlertDisambiguationActivity.class);
        activity.startActivity(intent);
    }

    private static void openHydrogeologicalRiskDetail(Context cxt) {
        Intent i = new Intent(cxt, LegendLevelActivity.class);
        cxt.startActivity(i);
    }

    private static void openPDF(Context cxt, String file) {
        Intent i = new Intent(cxt, PdfActivity.class);
        // The PDF screen receives the asset path resolved from the file name, under
        // EXTRA_PDF_FILE.
        i.putExtra("EXTRA_PDF_FILE", ElverexApp.getAssetPath(file));
        cxt.startActivity(i);
    }

}
