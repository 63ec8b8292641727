/*
 * Looks up country names by code from a raw text resource, read into a map on first use. Each line
 * is a two-letter code, one separator character and the name. Codes are lowercased so lookups
 * ignore case, and three extra entries are added after the file is read. getCountryName returns ""
 * for null or unknown codes and for any error.
 */
package com.weldania.chesstime.common;

import android.content.Context;

import com.weldania.base.resources.RawResources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class CountryNames {
    private static CountryNames instance = new CountryNames();
    private Map countries = new HashMap();

    public static CountryNames getInstance() {
        return instance;
    }

    private void loadCountries(Context context) {
        // A non-empty map counts as loaded. After a failure that stored nothing, the next lookup
        // tries to load again.
        if (countries.size() != 0) {
            return;
        }

        try {

            InputStream in = context.getResources().openRawResource(RawResources.countryNames);
            String inputStr = readStream(in);
            in.close();
            String lines[] = inputStr.split("\\n");

            for (String line : lines) {
                // Example: the line "AB Name" maps "ab" to "Name". A line shorter than three
                // characters throws, which ends the loop and skips the three extra entries;
                // entries read before it are kept.
                String key = line.substring(0, 2);
                String value = line.substring(3);
                countries.put(key.toLowerCase(), value);
            }
            countries.put("w1", "Wales");
            countries.put("s1", "Scotland");
            countries.put("e1", "England");
        } catch (Exception e) {
            Logger.logError("CountryNames", "Error:" + e.getMessage(), e);
        }
    }

    /**
     * Reads the whole stream in 1024-byte chunks and closes it, then converts the bytes to a
     * string in the platform's default charset. A read error returns whatever was read so far.
     */
    public String readStream(InputStream is) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        try {
            while (true) {
                int readBytes = is.read(b);
                if (readBytes == -1) {
                    break;
                }
                bo.write(b, 0, readBytes);
            }
            bo.close();
            is.close();
        } catch (IOException e) {
        }
        return bo.toString();
    }

    public String getCountryName(String key, Context context) {
        if (key == null) return "";
        try {
            loadCountries(context);
            key = key.toLowerCase();
            if (countries.containsKey(key)) {
                return (String) countries.get(key);
            }

        } catch (Exception e) {
        }
        return "";
    }
}
