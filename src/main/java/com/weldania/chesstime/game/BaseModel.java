/*
 * Common Serializable base for game model objects such as comments.
 */
package com.weldania.chesstime.game;

import java.io.Serializable;

public abstract class BaseModel implements Serializable {

	public BaseModel() {
		
	}
}
