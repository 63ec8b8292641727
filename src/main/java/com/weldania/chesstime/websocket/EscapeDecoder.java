/*
 * Reverses the server's escaping: %q becomes a backtick, %% a percent sign, %n a newline and %r a
 * carriage return. A string without '%' is returned unchanged.
 */
package com.weldania.chesstime.websocket;

/**
 * The code required to un escape the results coming in from the server. 
 * 
 *
 */
public class EscapeDecoder
{
    /** Unescapes a string passed from over the socket. */
    public static String unescape(String s)
    {
        if (s.indexOf('%') < 0)
            return s;
        StringBuilder ret = new StringBuilder(s.length() + 5);
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            char curr = chars[i];
            if (curr == '%')
            {
                // Steps past the '%' to read the escape letter. For any other letter the '%' is
                // dropped and the letter kept, so "%x" yields "x".
                curr = chars[++i];
                if (curr == 'q')
                {
                    ret.append("`");
                    continue;
                }
                if (curr == '%')
                {
                    ret.append("%");
                    continue;
                }
                if (curr == 'n')
                {
                    ret.append("\n");
                    continue;
                }
                if (curr == 'r')
                {
                    ret.append("\r");
                    continue;
                }
            }
            ret.append(curr);
        }
        return ret.toString();
    }
}
