/*
 * A singleton that forwards connectivity changes to the WebSocketManager singleton. true opens the
 * socket, false closes it, and reconnect does both in that order.
 */
package com.weldania.chesstime.net;

import com.weldania.chesstime.websocket.WebSocketManager;

/**
 * Keeps the realtime socket in step with the device's network state, as NetworkChangeReceiver
 * reports it.
 */
public class ConnectionManager
{
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static ConnectionManager instance = new ConnectionManager();

	public static ConnectionManager getInstance()
	{
		return instance;
	}

	/**
	 * Without a network the socket is closed; no disconnect message is sent, as it could not
	 * arrive. With a network it is opened again unless it is still open.
	 */
	public void setConnected(boolean connected)
	{
		if (connected)
		{
			WebSocketManager.getInstance().connect();
		}
		else
		{
			WebSocketManager.getInstance().close(false);
		}
	}

	/**
	 * The network came back or changed: the old socket may be dead, so it is replaced.
	 */
	public void reconnect()
	{
		// Closing first matters: connect alone would leave a still-open but dead socket in place.
		setConnected(false);
		setConnected(true);
	}
}
