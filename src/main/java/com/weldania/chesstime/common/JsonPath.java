/*
 * Walks a dotted path such as "result.games.[0].id" through nested maps, lists and public fields,
 * and returns null as soon as a step reaches null or a field lookup fails.
 */
package com.weldania.chesstime.common;

import java.util.List;
import java.util.Map;

public class JsonPath {

    /**
     * Resolves a dot separated path; "[n]" parts index into lists.
     */
    public static Object resolvePath(Object obj, String path) {
        String[] split = path.split("\\.");

        for (int x = 0; x < split.length; x++) {
            String name = split[x];
            if (obj == null) {
                return null;
            }
            if (name.startsWith("[")) {
                // Strips the brackets, so "[2]" gives index 2. A non-list object, or an index that
                // is out of range or not a number, throws instead of returning null.
                String n = name.substring(1, name.length() - 1);
                List list = (List) obj;
                obj = list.get(Integer.valueOf(n).intValue());
            } else if (obj instanceof Map) {
                obj = ((Map) obj).get(name);
            } else {
                try {
                    obj = obj.getClass().getField(name).get(obj);
                } catch (Exception e) {
                    return null;
                }
            }
                
        }
        
        return obj;
    }

}
