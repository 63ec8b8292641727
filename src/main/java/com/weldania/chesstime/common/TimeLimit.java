/*
 * Holds the move time-limit options supplied by the server through setOptions. If none have been
 * set, it falls back to a single "3 Days" default. Option names are localized through
 * Localizer.localizeTime, whose lowercased keys let names like "3 Days" match. Reads and writes of
 * the static list are synchronized on the class.
 */
package com.weldania.chesstime.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TimeLimit {

    private static List options;

    private String name;
    private int seconds;
    private boolean enabled;

    private TimeLimit(String name, int seconds, boolean enabled) {
        this.name = name;
        this.seconds = seconds;
        this.enabled = enabled;
    }

    /**
     * 0 means no limit and gives the fixed "Any" text, which is not localized. Otherwise the first
     * option with equal seconds gives its localized name. With no match, whole days are shown:
     * 172800 gives "2 days/Move" and 3600 gives "0 days/Move".
     */
    public static synchronized String describeSeconds(int seconds, Context context) {
        if (seconds == 0) {
            return "Any";
        }
        loadDefaults();
        for (Iterator iter = options.iterator(); iter.hasNext();) {
            TimeLimit timeLimit = (TimeLimit) iter.next();
            if (timeLimit.seconds == seconds) {
                return Localizer.localizeTime(timeLimit.name, context);
            }
        }
        return "" + (seconds / (60*60*24)) + " days/Move";
    }

    public static List getEnabledOptions(boolean includeAny) {
        synchronized (TimeLimit.class) {
            loadDefaults();
            List list = new ArrayList();
            if (includeAny) {
                // The "Any" entry is created on each call and never stored in options. Its 0
                // seconds matches the special case in describeSeconds.
                list.add(new TimeLimit("Any", 0, true));
            }
            for (Iterator iter = options.iterator(); iter.hasNext();) {
                TimeLimit timeLimit = (TimeLimit) iter.next();
                if (timeLimit.isEnabled()) {
                    list.add(timeLimit);
                }
            }
            return list;
        }
    }

    public static void setOptions(List list)
    {
    	synchronized (TimeLimit.class) {
    		 // Cleared first while the class lock is held, so synchronized readers never see null.
    		 // If building fails on a bad entry, the field stays null and the next read installs
    		 // the default through loadDefaults.
    		 options = null;
             List newList = new ArrayList();
             for (Iterator iter = list.iterator(); iter.hasNext();) {
                 Map subMap = (Map) iter.next();
                 TimeLimit timeLimit = new TimeLimit(
                         AppUtils.getString(subMap, "name"), 
                         AppUtils.getInt(subMap, "seconds"),
                         AppUtils.getBoolean(subMap, "enabled"));
                 newList.add(timeLimit);
             }
             options = newList;
    	}
    }

    /**
     * Installs only when no options exist, so a list from setOptions is never replaced.
     */
    private static synchronized void loadDefaults() {
        if (options == null) {
            List list = new ArrayList();
            list.add(new TimeLimit("3 Days", 3*24*60*60, true));
            options = list;
        }
    }

    /**
     * @return Returns the seconds.
     */
    public int getSeconds() {
        return seconds;
    }

    /**
     * @return Returns the localized name.
     */
    public String getName(Context context) {
        // Localized on each call from the stored name, while toString returns the raw name.
        return Localizer.localizeTime(name, context);
    }

    /**
     * @return Returns the enabled.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @see Object#toString()
     */
    public String toString() {
        return name;
    }

}
