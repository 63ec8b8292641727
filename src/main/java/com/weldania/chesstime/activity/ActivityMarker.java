/*
 * Empty marker interface; implementing it only tags a type.
 */
package com.weldania.chesstime.activity;

public interface ActivityMarker {

}
