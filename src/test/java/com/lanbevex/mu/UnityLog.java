package com.lanbevex.mu;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** What Unity received: the Unity stand-in logs each message under the tag "Unity". */
class UnityLog
{
	static List<String> received()
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
		{
			messages.add(item.msg);
		}
		return messages;
	}

	/** The message Unity's OnMessage received for the type, as "TYPE|data". */
	static List<String> messages(MessageType type)
	{
		List<String> found = new ArrayList<String>();
		String prefix = U3DInterface.GAME_OBJECT + "." + U3DInterface.ON_MESSAGE + ": " + type.name() + "|";
		for (String message : received())
		{
			if (message.startsWith(prefix))
			{
				found.add(message.substring(prefix.length()));
			}
		}
		return found;
	}
}
