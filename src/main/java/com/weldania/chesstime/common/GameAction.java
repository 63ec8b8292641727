/*
 * Keeps the list of game actions that arrives in the server data and looks them up by code. load
 * replaces the whole list with one built from maps holding code, requestString and
 * requestDescString. findByCode scans that list in order, ignoring case, and returns the first
 * match or null.
 */
package com.weldania.chesstime.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GameAction {
    private static List definitions = new ArrayList();
    private String code;
    private String requestString;
    private String requestDescString;

    private GameAction(String code, String requestString, String requestDescString) {
        this.code = code;
        this.requestString = requestString;
        this.requestDescString = requestDescString;
    }

    public static GameAction findByCode(String code) {
        for (Object action : definitions) {
            GameAction gameAction = (GameAction) action;
            if (gameAction.code.equalsIgnoreCase(code)) {
                return gameAction;
            }
        }
        return null;
    }

    public static void load(List actions) {
        // A fresh list is built rather than the old one cleared, so no action from an earlier load
        // survives a reload.
        definitions = new ArrayList();

        Iterator iterator = actions.iterator();
        while (iterator.hasNext()) {
            Map entry = (Map) iterator.next();
            definitions.add(new GameAction(AppUtils.getStringFromMap(entry, "code"), AppUtils.getStringFromMap(entry, "requestString"),
                    AppUtils.getStringFromMap(entry, "requestDescString")));

        }

    }

    public String getCode() {
        return code;
    }

    public String getRequestDescription() {
        return requestDescString;
    }

    public String getRequestString() {
        return requestString;
    }

    public String toString() {
        return "GameActionDef:" + code + " = " + requestString + " " + getRequestDescription();
    }
}
