/*
 * Holds one horizontal chart line: its vertical pixel position, the integer value it labels, and
 * whether it is highlighted.
 */
package com.weldania.chesstime.board;

class AxisTick {
    public AxisTick(float position, int value) {
        this.position = position;
        this.value = value;
        this.highlighted = false;
    }
    
    public AxisTick(float position, int value, boolean highlighted) {
        this(position, value);
        this.highlighted = highlighted;
    }
    
    boolean highlighted = false;
    float position;
    int value = 0;
}
