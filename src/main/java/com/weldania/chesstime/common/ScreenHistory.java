/*
 * Remembers which screens are open as a set of names, kept as map keys. Adding a name twice has no
 * extra effect, and removing "GameList" also removes "GameFavorite".
 */
package com.weldania.chesstime.common;

import java.util.HashMap;
import java.util.Map;

public class ScreenHistory {
    private static ScreenHistory instance = new ScreenHistory();
    private Map screens = new HashMap();

    public static ScreenHistory getInstance() {
        return instance;
    }

    public void remove(String key) {
        screens.remove(key);
        if (key != null && key.equals("GameList")) {
            screens.remove("GameFavorite");
        }
    }

    public void clear() {
        screens.clear();
    }

    public void add(String key) {
        screens.put(key, key);
    }

    public boolean contains(String key) {
        return screens.containsKey(key);
    }
}
