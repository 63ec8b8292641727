/*
 * A recursive-descent parser. parse resets text and pos, then readValue looks at the next
 * non-space character and hands off to readObject, readArray, readString or readNumber. Each of
 * these advances the shared pos past what it read. Every failure, including reading past the end
 * or a malformed number, is a RuntimeException that parse turns into null. All state lives in
 * fields, so one instance must not parse on two threads at once.
 */
package json;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns JSON text into Map (LinkedHashMap), List, String, Number, Boolean or null. Whole numbers
 * come back as Integer when they fit, else Long; others as Double. Bad text gives null instead of
 * an exception.
 */
public class JsonParser {

    private String text;
    /**
     * Always the index of the next unread character in text.
     */
    private int pos;

    public Object parse(String json) {
        text = json;
        pos = 0;
        try {
            Object value = readValue();
            skipSpace();
            // Leftover non-space text makes the input invalid; for example "1 2" reads 1, stops at
            // '2' and returns null. The literal null and bad input therefore both give null.
            return pos == text.length() ? value : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private RuntimeException error() {
        return new IllegalArgumentException("Bad JSON at " + pos);
    }

    private Object readValue() {
        skipSpace();
        // Empty or all-space input throws an index exception here, so parse returns null.
        char c = text.charAt(pos);
        if (c == '{') {
            return readObject();
        }
        if (c == '[') {
            return readArray();
        }
        if (c == '"') {
            return readString();
        }
        // Literals are matched by prefix only, so "truex" reads true and then fails on x in the
        // caller.
        if (text.startsWith("true", pos)) {
            pos += 4;
            return Boolean.TRUE;
        }
        if (text.startsWith("false", pos)) {
            pos += 5;
            return Boolean.FALSE;
        }
        if (text.startsWith("null", pos)) {
            pos += 4;
            return null;
        }
        return readNumber();
    }

    private Map readObject() {
        Map map = new LinkedHashMap();
        pos++;
        skipSpace();
        if (text.charAt(pos) == '}') {
            pos++;
            return map;
        }
        while (true) {
            skipSpace();
            // After a comma the next key must start with a quote, so a trailing comma as in
            // {"a":1,} is rejected.
            if (text.charAt(pos) != '"') {
                throw error();
            }
            String key = readString();
            skipSpace();
            // pos++ consumes the character whether or not it is a colon; on a mismatch the error
            // ends parsing anyway.
            if (text.charAt(pos++) != ':') {
                throw error();
            }
            // With a duplicate key, put keeps the last value, while LinkedHashMap keeps the key at
            // its first position.
            map.put(key, readValue());
            skipSpace();
            char c = text.charAt(pos++);
            if (c == '}') {
                return map;
            }
            if (c != ',') {
                throw error();
            }
        }
    }

    private List readArray() {
        List list = new ArrayList();
        pos++;
        skipSpace();
        if (text.charAt(pos) == ']') {
            pos++;
            return list;
        }
        while (true) {
            // A trailing comma as in [1,] fails because readValue meets ']' and readNumber finds
            // no number characters.
            list.add(readValue());
            skipSpace();
            char c = text.charAt(pos++);
            if (c == ']') {
                return list;
            }
            if (c != ',') {
                throw error();
            }
        }
    }

    private String readString() {
        StringBuilder sb = new StringBuilder();
        pos++;
        while (true) {
            // An unterminated string runs past the end and throws, so parse returns null.
            char c = text.charAt(pos++);
            if (c == '"') {
                return sb.toString();
            }
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            c = text.charAt(pos++);
            switch (c) {
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'u':
                    sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                    pos += 4;
                    break;
                // Any other escaped character is kept as itself, which covers \", \\ and \/.
                default: sb.append(c);
            }
        }
    }

    private Number readNumber() {
        int start = pos;
        // Collects any run of sign, digit, dot and exponent characters. The Java parsers below
        // reject malformed runs such as 1-2 with NumberFormatException.
        while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) > -1) {
            pos++;
        }
        String s = text.substring(start, pos);
        if (s.length() == 0) {
            throw error();
        }
        // For example, 3 gives Integer 3, 1e3 gives Double 1000.0 and 3000000000 gives Long.
        if (s.indexOf('.') > -1 || s.indexOf('e') > -1 || s.indexOf('E') > -1) {
            return Double.valueOf(s);
        }
        // Whole numbers outside the long range throw NumberFormatException, so parse returns null
        // rather than a Double.
        long l = Long.parseLong(s);
        if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
            return Integer.valueOf((int) l);
        }
        return Long.valueOf(l);
    }
}
