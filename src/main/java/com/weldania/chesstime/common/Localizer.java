/*
 * Turns English strings from the server into localized text by looking them up in static tables of
 * string resource ids. Rank and time names must match a lowercased key exactly. Game messages are
 * matched against prefix, suffix and infix patterns, and the variable part (usually a player name)
 * becomes the format argument. Every public method returns its input, or a trimmed form of it,
 * when no table entry matches or anything throws.
 */
package com.weldania.chesstime.common;

import android.content.Context;

import com.weldania.resources.StringIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Localizer {

    /**
     * Keys are lower case because localizeRank lowercases its input before looking it up.
     */
    private static Map rankNames = new HashMap();
    static {
        rankNames.put("grand master", StringIds.rankGrandMaster);
        rankNames.put("master", StringIds.rankMaster);
        rankNames.put("expert", StringIds.rankExpert);
        rankNames.put("class a", StringIds.rankClassA);
        rankNames.put("class b", StringIds.rankClassB);
        rankNames.put("class c", StringIds.rankClassC);
        rankNames.put("class d", StringIds.rankClassD);
        rankNames.put("class e", StringIds.rankClassE);
        rankNames.put("class f", StringIds.rankClassF);
        rankNames.put("class g", StringIds.rankClassG);
        rankNames.put("class h", StringIds.rankClassH);
        rankNames.put("class i", StringIds.rankClassI);
        rankNames.put("class j", StringIds.rankClassJ);
    }

    /**
     * Lowercased keys, so a stored name such as "3 Days" matches "3 days".
     */
    private static Map timeNames;
    static {
        timeNames = new HashMap();
        timeNames.put("any", StringIds.timeAny);
        timeNames.put("1 day", StringIds.timeOneDay);
        timeNames.put("2 days", StringIds.timeTwoDays);
        timeNames.put("3 days", StringIds.timeThreeDays);
        timeNames.put("4 days", StringIds.timeFourDays);
        timeNames.put("5 days", StringIds.timeFiveDays);
        timeNames.put("6 days", StringIds.timeSixDays);
        timeNames.put("7 days", StringIds.timeSevenDays);
    }

    /**
     * Codes "S" and "T" have their own strings and any other code uses the default string. If
     * anything throws, such as a null code or a missing resource, the request description is
     * returned instead.
     */
    public static String localizeGameStatus(GameAction status, Context context) {
        try {
            int st;
            st = StringIds.gameStatusDefault;
            if( status.getCode().equals( "S" ) ) st = StringIds.gameStatusCodeS;
            // Tested after "S", but the two codes exclude each other, so this line only changes
            // the result when the code is "T".
            st = status.getCode().equals( "T" ) ? StringIds.gameStatusCodeT : st;
            return context.getString( st );
        } catch( Exception e ) {
        }
        return status.getRequestDescription();
    }

    /**
     * A name that is not a key comes back unchanged. A null name throws inside the try and is
     * returned as null.
     */
    public static String localizeRank(String name, Context context) {
        try {
            if (rankNames.containsKey(name.toLowerCase())) {
                int n = (Integer) rankNames.get(name.toLowerCase());
                name = context.getString(n);
            }
        } catch (Exception e) {

         }
        
        return name;
    }
 
    /**
     * Same lookup as localizeRank, over timeNames.
     */
    public static String localizeTime(String time, Context context) {
        try {
            if (timeNames.containsKey(time.toLowerCase())) {
                int n = (Integer) timeNames.get(time.toLowerCase());
                time = context.getString(n);
            }
        } catch (Exception e) {

         }
        
        return time;
    }

    /**
     * Patterns are tried in list order and the first match wins, so a text that begins with
     * another pattern's text must be listed before it.
     */
    private static List messagePrefixes = new ArrayList();
    static {
        messagePrefixes.add(new MessagePattern("message from", StringIds.msgMessageFrom));
        messagePrefixes.add(new MessagePattern("Offer to draw was declined by", StringIds.msgDrawDeclinedBy));
        messagePrefixes.add(new MessagePattern("Your move against", StringIds.msgYourMoveAgainst));
        messagePrefixes.add(new MessagePattern("You have been resigned from your game against", StringIds.msgResignedFromGameAgainst));
        messagePrefixes.add(new MessagePattern("You lost to", StringIds.msgYouLostTo));
        messagePrefixes.add(new MessagePattern("You won against", StringIds.msgYouWonAgainst));
    }
    
    private static List messageSuffixes = new ArrayList();
    static {
        messageSuffixes.add(new MessagePattern("has invited you to a game of chess", StringIds.msgInvitedToGame));
        messageSuffixes.add(new MessagePattern("has offered a draw", StringIds.msgOfferedDraw));
        messageSuffixes.add(new MessagePattern("declined your game offer", StringIds.msgDeclinedGameOffer));
        messageSuffixes.add(new MessagePattern("has resigned from the game", StringIds.msgResignedFromGame));
        messageSuffixes.add(new MessagePattern("extended time for your move", StringIds.msgExtendedTime));
    }
    
    private static List messageInfixes = new ArrayList();
    static {
        // Needs both a leading text and a separator later in the message, and produces two format
        // arguments.
        messageInfixes.add(new MessagePattern("Game with", "has ended in a draw", StringIds.msgGameDrawn));
    }
    
    /**
     * Trailing periods and leading spaces are removed before matching and put back around the
     * localized text. For " You lost to Bob." the pattern sees "You lost to Bob", takes "Bob" as
     * data, and the result is a space, the localized text, then ".". If matching throws, the
     * trimmed message is returned without the stripped characters.
     */
    public static String localizeMessage(String msg, Context context) {
        try {
            String suffix = "";
            while (msg.endsWith(".")) {
                msg = msg.substring(0, msg.length() -1);
                suffix = suffix + ".";
            }

             String prefix = "";
            while (msg.startsWith(" ")) {
                msg = msg.substring(1);
                prefix = prefix + " ";
            }

            msg = prefix + localizeMessagePattern(msg, context) + suffix;
        } catch (Exception e) {
        }
        return msg;
    }

    private static String localizeMessagePattern(String msg, Context context) {
        AppUtils.traceContext(context, "BB");

        for (Iterator iter = messagePrefixes.iterator(); iter.hasNext();) {
            MessagePattern pat = (MessagePattern) iter.next();
            if (msg.startsWith(pat.text)) {
                // Skips the pattern text and one more character, the following space, so "You won
                // against Ann" gives "Ann". A message equal to the pattern text throws here and is
                // caught by localizeMessage.
                String data = msg.substring(pat.text.length() + 1);
                return context.getString(pat.resId, data);
            }
        }

        for (Iterator iter = messageSuffixes.iterator(); iter.hasNext();) {
            MessagePattern pat = (MessagePattern) iter.next();
            if (msg.endsWith(pat.text)) {
                // Drops the pattern text and the character before it, so "Ann has offered a draw"
                // gives "Ann".
                String data = msg.substring(0, msg.length() - pat.text.length()-1);
                return context.getString(pat.resId, data);
            }
        }
        
        for (Iterator iter = messageInfixes.iterator(); iter.hasNext();) {
            MessagePattern pat = (MessagePattern) iter.next();
            if (msg.startsWith(pat.text) && msg.indexOf(pat.separator) > -1) {
                // Unlike the prefix case, no space is skipped. "Game with Ann has ended in a draw"
                // gives " Ann " and "" as the two arguments, because the trailing period was
                // already stripped.
                String data1 = msg.substring(pat.text.length(), msg.indexOf(pat.separator));
                String data2 = msg.substring(msg.indexOf(pat.separator)+pat.separator.length());
                msg = context.getString(pat.resId, data1, data2);
                break;
            }
        }
        return msg;
    }

}
