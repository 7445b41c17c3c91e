/*
 * Checks launch and Init as separate steps. Launch alone sets UnityPlayer.currentActivity, keeps
 * the screen on and creates the recogniser. Only Init sends the first messages and starts
 * PullService. A launch followed straight by destroy, with no Init, must end without an exception.
 */
package com.lanbevex.mu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.WindowManager;

import com.iflytek.cloud.SpeechRecognizer;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	@Test
	public void destroyBeforeInitClosesCleanly()
	{
		Robolectric.buildActivity(CommonBaseActivity.class).setup().destroy();
	}

	@Test
	public void launchThenInitSendsNetStateAndPhoneInfoAndStartsPullService() throws Exception
	{
		CommonBaseActivity activity = UnityHost.launch();
		assertSame(activity, UnityPlayer.currentActivity);
		assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertNotNull(SpeechRecognizer.getRecognizer());

		activity.Init();

		// Init sends exactly one net state and one phone-info JSON.
		assertEquals(1, UnityHost.messages(MessageType.ON_CHANGE_NET_STATE).size());
		List<String> phoneInfo = UnityHost.messages(MessageType.ON_GET_PHONE_INFO);
		assertEquals(1, phoneInfo.size());
		JSONObject json = new JSONObject(phoneInfo.get(0));
		assertEquals(activity.imei, json.getString("imei"));
		assertEquals(activity.MAC, json.getString("mac"));
		assertEquals(android.os.Build.MODEL, json.getString("sys_model"));
		assertEquals(android.os.Build.VERSION.RELEASE, json.getString("sys_version"));
		assertEquals("", json.getString("custom_device"));
		assertEquals(0, json.getInt("ScreenHight"));
		// avail_memory need only be an integer; getInt throws if it is missing or not numeric.
		json.getInt("avail_memory");

		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(PullService.class.getName(), service.getComponent().getClassName());
		// PullService gets the main activity's class name in mainActivityName. The push test
		// checks that tapping a notification opens that class.
		assertEquals(CommonBaseActivity.class.getName(), service.getStringExtra("mainActivityName"));
	}
}
