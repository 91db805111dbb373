/*
 * Formats byte counts as readable sizes using steps of 1000 or 1024, and converts kilometres to
 * miles.
 */
package com.elverex.helper;

import java.text.DecimalFormat;

public class UnitsHelper {

    public static String formatDimension(int dim) {
        String[] sizes = {"B","KB","MB","GB","TB"};
        String formatSize = "0 B";
        if(dim <= 0) return formatSize;

        // digitGroup counts whole steps of 1000. For example, 1,500,000 gives 6.18/3, truncated to
        // 2, which shows as 1.5 MB. An int never goes past GB, so the TB entry is not reached.
        int digitGroup = (int)(Math.log10(dim)/Math.log10(1000));

        DecimalFormat df = new DecimalFormat("#,##0.##");
        formatSize = df.format(dim/Math.pow(1000, digitGroup))+ " " + sizes[digitGroup];

        return formatSize;
    }

    public static String formatDimensionSI(int dim) {
        String[] sizes = {"B","KiB","MiB","GiB","TiB"};
        String formatSize = "0 B";
        if(dim <= 0) return formatSize;
        int digitGroup = (int)(Math.log10(dim)/Math.log10(1024));

        DecimalFormat df = new DecimalFormat("#,##0.##");
        formatSize = df.format(dim/Math.pow(1024, digitGroup))+ " " + sizes[digitGroup];

        return formatSize;
    }

    public static float convertToMiles(float km) {
        return km * 0.621f;
    }

}
