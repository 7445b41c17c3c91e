/*
 * Tests PullService's local push scheduling and the game's background hooks. Each test seeds the
 * "data" preferences (lastLoginTime, firstLoginTime) and starts the service with the intent Init
 * produced. It then reads the next alarm the service set and replays that alarm's intent with
 * isAppOnBackgound true to see which notification appears. isAppOnBackgound is a static flag that
 * the activity and the service share, and the tests set it directly.
 */
package com.lanbevex.mu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest
{
	private static final long HOUR = 3600 * 1000L;
	private static final long DAY = 24 * HOUR;

	private ActivityController<CommonBaseActivity> game;
	private ServiceController<PullService> service;

	/**
	 * Every test assigns service through startFromInit, so it is never null here.
	 */
	@After
	public void destroyService()
	{
		service.destroy();
	}

	/** Launches the game, calls Init and starts PullService with the intent Init gave. */
	private PullService startFromInit()
	{
		game = Robolectric.buildActivity(CommonBaseActivity.class).setup();
		game.get().Init();
		// Flags 0 and start id 1; each later wake replays with start id 2.
		service = Robolectric.buildService(PullService.class, shadowOf(game.get()).getNextStartedService()).create().startCommand(0, 1);
		return service.get();
	}

	private static SharedPreferences data()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences("data", 0);
	}

	private static ShadowAlarmManager.ScheduledAlarm nextAlarm()
	{
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		return shadowOf(alarms).peekNextScheduledAlarm();
	}

	/** The alarm starts the service again, with the app in the background. */
	private void wakeInBackground()
	{
		PullService.isAppOnBackgound = true;
		// Replaying the alarm's saved intent imitates the alarm firing, without waiting for its
		// time.
		service.get().onStartCommand(shadowOf(nextAlarm().operation).getSavedIntent(), 0, 2);
	}

	private static List<Notification> shown()
	{
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static String text(Notification notification)
	{
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void alarmAtTheNearestOnceEntryShowsItsDayInBackground()
	{
		long now = System.currentTimeMillis();
		// Last login 7 days minus an hour ago makes the seven-day entry due in one hour, so the
		// alarm is at now + 1 hour, within 1 s.
		data().edit().putLong("lastLoginTime", now - 7 * DAY + HOUR).commit();
		startFromInit();
		assertEquals(now + HOUR, nextAlarm().triggerAtTime, 1000);
		assertEquals(0, shown().size());

		wakeInBackground();
		assertEquals(1, shown().size());
		assertEquals("您已经7天没有上线了，快回来看看吧！", text(shown().get(0)));
	}

	@Test
	public void alarmAtTheNearestPeriodEntryTimeOfDay()
	{
		startFromInit();
		// The nearest entry is a time of day: 20:00 daily, or 12:00 on Saturday and Sunday. The
		// alarm is on the hour and at most a day ahead.
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(nextAlarm().triggerAtTime);
		assertTrue(at.getTimeInMillis() - System.currentTimeMillis() <= DAY);
		assertEquals(0, at.get(Calendar.MINUTE));
		assertEquals(0, at.get(Calendar.SECOND));
		boolean weekend = at.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || at.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY;
		boolean daily = at.get(Calendar.HOUR_OF_DAY) == 20;
		assertTrue(daily || weekend && at.get(Calendar.HOUR_OF_DAY) == 12);

		wakeInBackground();
		// Which text appears depends on whether 20:00 or the weekend noon came first.
		assertEquals(daily ? "晚上好，今天的活动已经开始了！" : "周末双倍奖励正在进行中！", text(shown().get(0)));
	}

	@Test
	public void noPushOnceTheServeWindowHasPassed()
	{
		// A first login 31 days ago is past the serve window, so the service only rechecks a day
		// later and shows nothing.
		data().edit().putLong("firstLoginTime", System.currentTimeMillis() - 31 * DAY).commit();
		startFromInit();
		assertEquals(System.currentTimeMillis() + DAY, nextAlarm().triggerAtTime, 1000);
		wakeInBackground();
		assertEquals(0, shown().size());
	}

	@Test
	public void msgShowsANotificationThatOpensTheMainActivity()
	{
		// A msg extra is shown at once, titled 游戏, with a tap intent for the main activity.
		startFromInit().onStartCommand(new Intent().putExtra("msg", "活动开始了"), 0, 2);
		Notification notification = shown().get(0);
		assertEquals("游戏", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("活动开始了", text(notification));
		assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(CommonBaseActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void shieldPushKeepsADuePushOffAcrossServicesUntilTurnedOn()
	{
		data().edit().putLong("lastLoginTime", System.currentTimeMillis() - 7 * DAY + HOUR).commit();
		startFromInit();
		// The shield is set through the activity and must outlast the service. A new PullService,
		// built without the Init intent, still shows nothing for the entry that is due.
		game.get().ShieldPush("true");
		service.destroy();
		service = Robolectric.buildService(PullService.class).create().startCommand(0, 1);
		wakeInBackground();
		assertEquals(0, shown().size());

		// Turning the shield off lets the same due entry appear on the next wake.
		game.get().ShieldPush("false");
		wakeInBackground();
		assertEquals(1, shown().size());
	}

	@Test
	public void stopSendsBackgroundAndSavesTheLoginTimeResumeSendsForeground()
	{
		// An old lastLoginTime makes the update on stop visible.
		data().edit().putLong("lastLoginTime", 1000L).commit();
		startFromInit();
		// Stopping the activity sets the background flag, saves now as lastLoginTime and sends
		// OnRunBackGround "1". Resuming clears the flag and sends "0".
		game.pause().stop();
		assertTrue(PullService.isAppOnBackgound);
		assertEquals(System.currentTimeMillis(), data().getLong("lastLoginTime", 0), 1000);
		List<String> sent = UnityHost.calls("OnRunBackGround", "");
		assertEquals("1", sent.get(sent.size() - 1));

		game.restart().resume();
		assertFalse(PullService.isAppOnBackgound);
		sent = UnityHost.calls("OnRunBackGround", "");
		assertEquals("0", sent.get(sent.size() - 1));
	}
}
