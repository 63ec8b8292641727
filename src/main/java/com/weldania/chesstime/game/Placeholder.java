/*
 * A model type with one private long field initialised to -1.
 */
package com.weldania.chesstime.game;

public class Placeholder extends BaseModel {
	private long value = -1;
}
