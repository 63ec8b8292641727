/*
 * Pairs an integer value with a date as one point of a history series.
 */
package com.weldania.chesstime.board;

import java.util.Date;

public class DataPoint {
    public DataPoint(int value, Date date) {
        this.value = value;
        this.date = date;
    }
    public int value = 0;
    public Date date = null;
}
