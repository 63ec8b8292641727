/*
 * Wraps one server reply parsed from JSON text and exposes its code, its message and typed values
 * found by path through JsonPath. getInt, getList and the similar getters resolve paths from the
 * top-level object, while the getResult* variants start at the "result" value. Code 0 means
 * success, -1 pending and -9902 an expired session; -9901 is set locally when there was no reply
 * or it was not a JSON object. Responses can be chained through setNext and getNext.
 */
package com.weldania.chesstime.common;

import json.JsonParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ServerResponse {

    private Map json;
    private int code;
    private String message;
    private Map errors = null;
    private Object result = null;
    private String responseText = "";

    private ServerResponse next = null;

    public ServerResponse(int code) {
        this.code = code;
    }

    /**
     * With no text, the code is -9901, the result is an empty map and the ChessClient is reset.
     * Text that does not parse to a JSON object also gives -9901, with a network message. In both
     * cases json stays null, so the path getters return their defaults or null.
     */
    public ServerResponse(String resp) {
        if (resp == null) {
            code = -9901;
            result = new HashMap();
            ChessClient.getInstance().reset();
            message = "Unable to connect to server\nChess Time requires server access to function.\nPlease try again later.";
            return;
        }
        JsonParser parser = new JsonParser();
        Object obj = parser.parse(resp);
        if ((obj instanceof Map) == false) {
            code = -9901;
            result = new HashMap();
            message = "Error accessing the network/server.  This may be due to the network requiring approval.";
            return;
        }
        Map map = (Map) obj;
        json = map;
        message = (String) map.get("rmessage");
        // rcode arrives as a string; a missing or non-numeric value throws out of the constructor.
        code = Integer.parseInt((String) map.get("rcode"));
        result = map.get("result");
        responseText = resp;
        errors = (Map) map.get("errors");
    }

    
    /**
     * Paths start at the top level, so result fields need a "result." prefix. Any Number is
     * narrowed with intValue, so 3.7 gives 3.
     */
    public int getInt(String path, int defaultValue) {
        Object obj = JsonPath.resolvePath(json, path);
        if (obj == null) {
            return defaultValue;
        }
        return ((Number)obj).intValue();
    }


    public long getLong(String path, long defaultValue) {
        Object obj = JsonPath.resolvePath(json, path);
        if (obj == null) {
            return defaultValue;
        }
        return ((Number)obj).longValue();
    }

    public Object getValue(String path) {
        return JsonPath.resolvePath(json, path);
    }
    
    public String getMessage() {
        return message;
    }

    public void setNext(ServerResponse response) {
        next = response;
    }

    /**
     * Accepts either a Boolean or its string form, so true and "true" both give true. Any other
     * type throws ClassCastException.
     */
    public boolean getBoolean(String path, boolean defaultValue) {
        Object obj = JsonPath.resolvePath(json, path);
        if (obj == null) {
            return defaultValue;
        }
        if (obj instanceof Boolean) {
            return ((Boolean)obj).booleanValue();
        }
        return Boolean.parseBoolean((String)obj);
    }
    
    public int getCode() {
        return code;
    }
    
    public List getList(String path) {
        Object obj = JsonPath.resolvePath(json, path);
        if (obj == null) {
            return null;
        }

        return (List) obj;
    }

    public Map getMap(String path) {
        Object obj = JsonPath.resolvePath(json, path);
        if (obj == null) {
            return null;
        }

        return (Map) obj;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public List getResultList() {
        return (List) result;
    }

    /**
     * Resolved from the result value, so the path omits the "result." prefix.
     */
    public List getResultList(String path) {
        return (List) JsonPath.resolvePath(result, path);
    }

    public String getResultString() {
        return (String) result;
    }

    public Map getResultMap(String path) {
        return (Map)JsonPath.resolvePath(result, path);
    }

    public boolean isPending() {
        return code == -1;
    }

    public Map getResultMap() {
        return (Map) result;
    }

    public Object getResult() {
        return result;
    }
    
    /**
     * Joins the error values with newlines, in map iteration order. It needs the reply to carry an
     * "errors" object, because otherwise errors is null.
     */
    public String getErrorText() {
        StringBuilder sb = new StringBuilder();
        for (Iterator iter = errors.values().iterator(); iter.hasNext();) {
            Object obj = iter.next();
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(obj);
        }
        return sb.toString();
    }

    /**
     * @return the next
     */
    public ServerResponse getNext() {
        return next;
    }

    public boolean isSessionExpired() {
        return code == -9902;
    }

    /**
     * @return Returns the raw response text.
     */
    public String getResponseText() {
        return responseText;
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return "JR: " + code + " M:" + message + " R:" + result;
    }

}
