/*
 * Tests the privacy flow. PrivacyWebActivity shows a titled page. PrivacyDialog posts
 * baseClientConfig to the center server and shows the consent dialog only for is_secret 1 with
 * both page URLs set. Agreeing stores isfirst 1 in isfirstenter, after which later calls succeed
 * at once without asking the server. A secret of 0, no answer or empty pages still lead to success
 * with no dialog. The local CenterServer supplies these settings, and Back counts the success
 * calls.
 */
package com.lanbevex.mu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.telrinex.cjzzr.R;

import centerserver.CenterServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest
{
	static class Back implements PrivacyBack
	{
		/**
		 * Incremented from the dialog's callbacks; the tests poll it with await.
		 */
		int successes;

		public void success()
		{
			successes++;
		}

		public void fail()
		{
		}

		public void killapp()
		{
		}
	}

	@Test
	public void webActivityShowsTheTitleLoadsTheUrlAndBackClosesIt()
	{
		CommonBaseActivity activity = UnityHost.launch();
		// AddMethob with webActivity takes a JSON with title and url and starts PrivacyWebActivity
		// with them.
		activity.AddMethob("webActivity", "{\"title\":\"公告\",\"url\":\"http://127.0.0.1/notice.html\"}");

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PrivacyWebActivity.class.getName(), intent.getComponent().getClassName());
		PrivacyWebActivity page = Robolectric.buildActivity(PrivacyWebActivity.class, intent).setup().get();
		assertEquals("公告", ((TextView) page.findViewById(R.id.privacy_title)).getText().toString());
		assertEquals("http://127.0.0.1/notice.html", shadowOf((WebView) page.findViewById(R.id.conent_web)).getLastLoadedUrl());
		// The back button finishes the page.
		page.findViewById(R.id.content_back).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void consentDialogOpensTheAgreementAndAgreeIsKept() throws Exception
	{
		CenterServer server = new CenterServer(1, "http://127.0.0.1/user.html", "http://127.0.0.1/secret.html");
		try
		{
			CommonBaseActivity activity = UnityHost.launch();
			final Back back = new Back();
			new PrivacyDialog().showPrivacyDialog(activity, server.url(), activity.getPackageName(), back);
			// The config request finishes away from the test thread, so the looper is run until
			// the dialog exists.
			UnityHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());

			// The user-agreement link opens PrivacyWebActivity with the user_protocol URL from the
			// server.
			dialog.findViewById(R.id.privacy_user).performClick();
			Intent agreement = shadowOf(activity).getNextStartedActivity();
			assertEquals(PrivacyWebActivity.class.getName(), agreement.getComponent().getClassName());
			assertEquals("http://127.0.0.1/user.html", agreement.getStringExtra("url"));

			// A back key press, down then up, must neither close the dialog nor count as consent.
			dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertTrue(dialog.isShowing());
			assertEquals(0, back.successes);

			// Agreeing closes the dialog, calls success once and stores the consent.
			dialog.findViewById(R.id.privacy_agree).performClick();
			assertFalse(dialog.isShowing());
			assertEquals(1, back.successes);
			assertEquals(1, activity.getSharedPreferences("isfirstenter", Context.MODE_PRIVATE).getInt("isfirst", 0));

			// With isfirst stored, the call succeeds synchronously and makes no second config
			// request.
			new PrivacyDialog().showPrivacyDialog(activity, server.url(), activity.getPackageName(), back);
			assertEquals(2, back.successes);
			assertEquals(1, server.configRequests);
		}
		finally
		{
			server.stop();
		}
	}

	@Test
	public void noSecretNoAnswerOrNoPagesGoOnWithoutTheDialog() throws Exception
	{
		CenterServer server = new CenterServer(0, "", "");
		CommonBaseActivity activity = UnityHost.launch();
		final Back back = new Back();
		new PrivacyDialog().showPrivacyDialog(activity, server.url(), activity.getPackageName(), back);
		// is_secret 0 calls success without a dialog.
		UnityHost.await(() -> back.successes == 1);
		// Once the server is stopped the next request fails, and success must still be called.
		server.stop();

		new PrivacyDialog().showPrivacyDialog(activity, server.url(), activity.getPackageName(), back);
		UnityHost.await(() -> back.successes == 2);

		// is_secret 1 with empty page URLs also calls success without a dialog.
		server = new CenterServer(1, "", "");
		new PrivacyDialog().showPrivacyDialog(activity, server.url(), activity.getPackageName(), back);
		UnityHost.await(() -> back.successes == 3);
		server.stop();
		// No dialog was shown in any of the three cases.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}
}
