/*
 * Splits a server line of the form command`key=value`key=value into a command name and a parameter
 * map. Each value is unescaped with EscapeDecoder. Callers build a parser with parse, then read
 * values through get, getString or getBoolean, which differ only in how they treat a missing key.
 */
package com.weldania.chesstime.websocket;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses out commands from the server.
 * 
 *
 */
public class CommandParser
{
    private String command;
    private Map params = new HashMap();

    public static CommandParser parse(String value)
    {
        CommandParser p  = new CommandParser();
        // Example: "n`a=1`b=x=y`c" gives command "n" with a="1", b="x=y" and c="". The line is
        // split before unescaping, so an escaped backtick inside a value does not split it.
        List parts = Arrays.asList(value.split("`"));
        p.command = (String) parts.get(0);
        for (int i = 1; i < parts.size(); i++)
        {
            int idx = ((String)parts.get(i)).indexOf('=');
            List pairs = Arrays.asList(((String)parts.get(i)).split("="));
            // A part with no '=' or nothing after it, such as "c" or "c=", maps to "". This is
            // because split drops trailing empty strings.
            if (pairs.size() == 1)
                p.params.put(pairs.get(0), "");
            else
                // Required that values be unescaped. 
                p.params.put(pairs.get(0), EscapeDecoder.unescape(((String)parts.get(i)).substring(idx + 1)));
        }
        return p;
    }

    /**
     * Gets a parameter string. 
     * 
     * @param name The name of the parameter to get the value of.
     * @param defaultValue The value to return when there is no parameter value. 
     * @return The value of the parameter, or the default value when there is no parameter value.
     */
    public String getString(String name, String defaultValue)
    {
        // A key given without a value maps to "", and "" is returned as is, not replaced by the
        // default.
        if(params.get(name) == null)
            return defaultValue;
        else
            return (String)params.get(name);
    }

    /**
     * Gets a parameter value as a boolean, where only "Y" (in any case) is considered true. 
     * 
     * @param name The name of the parameter to get the value of. 
     * @param defaultValue The value to return when there is no parameter value. 
     * @return TRUE if the parameter is "Y", otherwise FALSE. If no parameter, the defaultValue
     */
    public boolean getBoolean(String name, boolean defaultValue)
    {
        String value = get(name);
        if (value == null)
            return defaultValue;
        // Any present value other than "Y" or "y", including "", counts as false.
        return "Y".equalsIgnoreCase(value);
    }

    /***
     * Gets a parameter value. 
     * 
     * @param name The name of the parameter to get the value of.
     * @return The value of the parameter, or NULL if not set. 
     */
    public String get(String name)
    {
        return (String)params.get(name);
    }

    @Override
    public String toString()
    {
        return "cmd:" + command + "> " + params;
    }
}
