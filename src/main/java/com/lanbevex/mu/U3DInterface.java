/*
 * Every call is logged and then passed to UnityPlayer.UnitySendMessage on the SDKManager object.
 * SendMessage packs a type and its data into one OnMessage string.
 */
package com.lanbevex.mu;

import com.unity3d.player.UnityPlayer;

/**
 * Sends answers to the game's Unity object that listens to this layer.
 */
public class U3DInterface
{
	public static final String GAME_OBJECT = "SDKManager";
	public static final String ON_MESSAGE = "OnMessage";

	public static void Call(String method, String data)
	{
		CommonBaseActivity.Print("U3DInterface.Call: " + method + "," + data);
		UnityPlayer.UnitySendMessage(GAME_OBJECT, method, data);
	}

	/**
	 * Unity's OnMessage gets the type's name and the data, split by the first "|". Null data
	 * goes as "".
	 */
	public static void SendMessage(MessageType type, String data)
	{
		// For example, ON_LOGOUT with null data sends "ON_LOGOUT|".
		Call(ON_MESSAGE, type.name() + "|" + (data == null ? "" : data));
	}
}
