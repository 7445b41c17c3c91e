/*
 * Plays Unity's side in the tests. received reads back every message logged under the tag "Unity".
 * calls picks those of one method whose data starts with a prefix, so tests assert on what Unity
 * received. await runs the main looper while other threads finish work.
 */
package com.lanbevex.mu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** The Unity engine's part in the tests: it launches the game and reads what Unity received. */
class UnityHost
{
	/** Launches the main activity as Android does: create, start, resume. */
	static CommonBaseActivity launch()
	{
		return Robolectric.buildActivity(CommonBaseActivity.class).setup().get();
	}

	/** Every message, as the Unity stand-in logs it under the tag "Unity". */
	static List<String> received()
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
		{
			messages.add(item.msg);
		}
		return messages;
	}

	/** The data of each message Unity's OnMessage received for the type. */
	static List<String> messages(MessageType type)
	{
		return calls(U3DInterface.ON_MESSAGE, type.name() + "|");
	}

	/** The data of each call of the Unity method that starts with the prefix, the prefix cut. */
	static List<String> calls(String method, String prefix)
	{
		List<String> found = new ArrayList<String>();
		// For messages(ON_CHANGE_NET_STATE) the head is "SDKManager.OnMessage:
		// ON_CHANGE_NET_STATE|", and a logged "...|wifi" yields "wifi".
		String head = U3DInterface.GAME_OBJECT + "." + method + ": " + prefix;
		for (String message : received())
		{
			if (message.startsWith(head))
			{
				found.add(message.substring(head.length()));
			}
		}
		return found;
	}

	/** Runs the main looper until the condition holds, for work that other threads hand it. */
	static void await(Callable<Boolean> condition) throws Exception
	{
		// A limit of 10 s in nanoseconds; if it is reached, the final assertTrue fails the test.
		long end = System.nanoTime() + 10_000_000_000L;
		while (!condition.call() && System.nanoTime() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			// The sleep gives other threads time to post their work between looper runs.
			Thread.sleep(10);
		}
		assertTrue(condition.call());
	}
}
