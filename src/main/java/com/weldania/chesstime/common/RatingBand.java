/*
 * Maps Elo ratings to named rating bands supplied by the server through setBands. Each lookup
 * scans the bands in list order and uses the first one whose range contains the rating, with both
 * ends inclusive. All access is synchronized on the class. Before setBands runs, lookups return
 * fallback values instead of failing.
 */
package com.weldania.chesstime.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RatingBand {

    private static List bands;

    private String name;
    private String description;
    private int lowElo;
    private int highElo;

    public RatingBand(String name, String description, int lowElo, int highElo) {
        this.name = name;
        this.description = description;
        this.lowElo = lowElo;
        this.highElo = highElo;
    }

    /**
     * Returns the band's description, not its name. Before setBands it returns "?"; when no band
     * covers the rating it returns "?" plus the number, for example "?2900".
     */
    public static String getNameForRating(int rating) {
        synchronized (RatingBand.class) {
            if (bands == null) {
                return "?";
            }
            for (Iterator iter = bands.iterator(); iter.hasNext();) {
                RatingBand ratingBand = (RatingBand) iter.next();
                if (ratingBand.lowElo <= rating && ratingBand.highElo >= rating) {
                    return ratingBand.description;
                }
            }
            return "?" + rating;
        }
    }

    public static void setBands(List list) {
        synchronized (RatingBand.class) {
            // Replaces earlier bands completely. Entries keep server order, which decides the
            // winner where ranges overlap.
            bands = new ArrayList();
            for (Iterator iter = list.iterator(); iter.hasNext();) {
                Map subMap = (Map) iter.next();
                bands.add(new RatingBand(AppUtils.getString(subMap, "name"), 
                        AppUtils.getString(subMap, "desc"), 
                        AppUtils.getInt(subMap, "lowELO"), 
                        AppUtils.getInt(subMap, "highELO")
                ));
            }
        }
    }

    public static int lowerBoundFor(int rating) {
        synchronized (RatingBand.class) {
            if (bands == null) {
                return rating;
            }
            for (Iterator iter = bands.iterator(); iter.hasNext();) {
                RatingBand ratingBand = (RatingBand) iter.next();
                if (ratingBand.lowElo <= rating && ratingBand.highElo >= rating) {
                    return ratingBand.lowElo;
                }
            }
            return rating;
        }
    }

    public static int upperBoundFor(int rating) {
        synchronized (RatingBand.class) {
            if (bands == null) {
                return rating;
            }
            for (Iterator iter = bands.iterator(); iter.hasNext();) {
                RatingBand ratingBand = (RatingBand) iter.next();
                if (ratingBand.lowElo <= rating && ratingBand.highElo >= rating) {
                    // Returns one past highElo, so together with lowerBoundFor it gives a
                    // half-open range. For a 1600–1799 band, a rating of 1650 gives 1600 and 1800.
                    // A rating that no band covers comes back unchanged from both methods.
                    return ratingBand.highElo+1;
                }
            }
            return rating;
        }
    }
}
