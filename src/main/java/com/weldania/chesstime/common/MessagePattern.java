/*
 * Holds one message template as plain public fields. The two-argument constructor leaves separator
 * null, which marks a template with no text between two data parts.
 */
package com.weldania.chesstime.common;

/**
 * One server message template for Localizer: the fixed text, for infix patterns the text that
 * separates the two data parts, and the string resource that takes the data.
 */
public class MessagePattern {

    public String text;
    public String separator;
    public int resId;

    public MessagePattern(String text, int resId) {
        this(text, null, resId);
    }

    public MessagePattern(String text, String separator, int resId) {
        this.text = text;
        this.separator = separator;
        this.resId = resId;
    }
}
