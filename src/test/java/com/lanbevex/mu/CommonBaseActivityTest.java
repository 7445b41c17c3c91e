/*
 * Robolectric tests of the main activity as Unity sees it. Each test launches CommonBaseActivity,
 * drives one entry point, and then checks the logged Unity calls, the Android shadows or a local
 * CenterServer. ImageProvider answers the album's content query with a file path. sign builds the
 * encrypted settings string that the activity reads at launch. Because sign is a static field of
 * the activity, the test that sets it resets it in finally.
 */
package com.lanbevex.mu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.WindowManager;
import android.widget.TextView;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import centerserver.CenterServer;

import java.util.Arrays;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CommonBaseActivityTest
{
	/** Serves one image row, as the gallery's provider does for the picked image. */
	public static class ImageProvider extends ContentProvider
	{
		public boolean onCreate()
		{
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] {"/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg"});
			return cursor;
		}

		public String getType(Uri uri)
		{
			return "image/jpeg";
		}

		/**
		 * The write operations do nothing; the album test only queries.
		 */
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		public int delete(Uri uri, String selection, String[] args)
		{
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args)
		{
			return 0;
		}
	}

	@Test
	public void networkChangeSendsTheNewStateOnce()
	{
		CommonBaseActivity activity = UnityHost.launch();
		// Init must come before the broadcasts; it also sends the first net state, which is the
		// "2g" at the head of the expected list.
		activity.Init();
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setBackgroundDataSetting(true);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// A second broadcast with an unchanged network must not send again, so only one "wifi" is
		// expected.
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Broadcasts are delivered on the main looper, so it is idled before the network changes
		// again.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();

		// With no active network the activity reports the text "null", not a null value, both to
		// Unity and from GetNetState.
		assertEquals(Arrays.asList("2g", "wifi", "null"), UnityHost.messages(MessageType.ON_CHANGE_NET_STATE));
		assertEquals("null", activity.GetNetState());
	}

	private static String sign(String key, String text) throws Exception
	{
		// Encrypts the text with AES/ECB/PKCS5Padding under the key's UTF-8 bytes and
		// Base64-encodes the result. A 16-character key then wraps the cipher text as its first 8
		// characters, the Base64 and its last 8 characters. The key must be a valid AES length and
		// at least 8 characters long.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("utf-8"), "AES"));
		String encrypted = java.util.Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("utf-8")));
		return key.substring(0, 8) + encrypted + key.substring(8);
	}

	@Test
	public void firstRunRegistersTheDeviceOnceWithAGoodSign() throws Exception
	{
		// is_secret is 0 and there are no pages, because only the device post is checked here.
		CenterServer server = new CenterServer(0, "", "");
		try
		{
			// The settings name the local server as center_server, so the activity's registration
			// post reaches it.
			CommonBaseActivity.sign = sign("k3y0f16charsign!", "{\"center_server\":\"" + server.address()
					+ "\",\"package\":\"com.telrinex.cjzzr\",\"channel\":\"test\"}");
			final CommonBaseActivity activity = UnityHost.launch();
			final SharedPreferences first = activity.getSharedPreferences("isfirstenter", Context.MODE_PRIVATE);
			// Registration finishes away from the test thread, so the looper is run until
			// devicemd5 appears in the isfirstenter preferences.
			UnityHost.await(() -> !first.getString("devicemd5", "").isEmpty());

			// The launch must produce exactly one device post, with location 101.
			assertEquals(1, server.devices.size());
			Map<String, String> device = server.devices.get(0);
			assertEquals("101", device.get("location"));
			assertEquals(activity.imei, device.get("device"));
			assertEquals("com.telrinex.cjzzr", device.get("package"));
			assertEquals("test", device.get("channel"));
			assertEquals(activity.MAC, device.get("mac"));
			assertEquals(activity.sys_model, device.get("sys_model"));
			assertEquals(activity.sys_version, device.get("sys_version"));
			// custom_device carries the same value the activity keeps as devicemd5.
			assertEquals(first.getString("devicemd5", ""), device.get("custom_device"));

			// A second launch, with devicemd5 still stored, leaves noticurl empty.
			assertEquals("", UnityHost.launch().noticurl);
			first.edit().clear().commit();
			// After first-run state is cleared, this sign's key part no longer matches the one
			// used to encrypt, and its text is not the settings JSON. Launch must still complete,
			// with noticurl empty.
			CommonBaseActivity.sign = sign("k3y0f16charsign!", "x").replace("k3y0", "k3y1");
			assertEquals("", UnityHost.launch().noticurl);
		}
		finally
		{
			// Clearing the static sign keeps later tests away from this server, which stop() then
			// closes.
			CommonBaseActivity.sign = "";
			server.stop();
		}
	}

	@Test
	public void roleFieldsAreStoredUpToAMissingKey()
	{
		CommonBaseActivity activity = UnityHost.launch();
		activity.CreateRole("{\"roleId\":\"42\",\"roleName\":\"hero\",\"roleLevel\":\"3\",\"zoneId\":\"7\",\"zoneName\":\"s7\","
				+ "\"balance\":\"100\",\"vip\":\"2\",\"partyName\":\"guild\",\"roleCTime\":\"1700000000\",\"fighting\":\"900\"}");
		// UpdateLevel changes only level and fighting: roleLevel goes from 3 to 4 and fighting
		// from 900 to 950.
		activity.UpdateLevel("{\"level\":\"4\",\"fighting\":\"950\"}");
		assertEquals(Arrays.asList("42", "hero", "4", "7", "s7", "100", "2", "guild", "1700000000", "950"),
				Arrays.asList(activity.roleId, activity.roleName, activity.roleLevel, activity.zoneId, activity.zoneName,
						activity.balance, activity.vip, activity.partyName, activity.roleCTime, activity.fighting));

		// This JSON lacks roleLevel, which is read after roleName. Reading stops there, so zoneId
		// stays 7 although 8 was sent, while roleId and roleName change.
		activity.UpdatePlayerInfo("{\"roleId\":\"43\",\"roleName\":\"mage\",\"zoneId\":\"8\"}");
		assertEquals(Arrays.asList("43", "mage", "4", "7"), Arrays.asList(activity.roleId, activity.roleName, activity.roleLevel, activity.zoneId));
	}

	@Test
	public void albumReplySendsThePickedImagePath()
	{
		// Registers the provider under the authority test.images, so the activity's query on the
		// returned URI reaches it.
		Robolectric.buildContentProvider(ImageProvider.class).create("test.images");
		CommonBaseActivity activity = UnityHost.launch();
		activity.OpenAlbum();
		// OpenAlbum must start a pick for result on the external images URI, not a plain activity.
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.images/photo")));
		assertEquals(Arrays.asList("/sdcard/DCIM/photo.jpg"), UnityHost.calls("OnOpenAlbum", ""));
	}

	@Test
	public void exitAsksOnceAndAgainAfterCancel()
	{
		CommonBaseActivity activity = UnityHost.launch();
		activity.Exit();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		// A second Exit while the dialog is still showing must not build a new one.
		activity.Exit();
		assertEquals(confirm, ShadowAlertDialog.getLatestAlertDialog());

		// The dismissal after a button click is posted to the main looper, hence the idle.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(confirm.isShowing());
		// After a cancel, Exit builds a fresh dialog instead of reusing the dismissed one.
		activity.Exit();
		assertNotSame(confirm, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void popupDialogButtonSendsClickRetry()
	{
		// The argument is split at the space: "OK message" gives the button text OK and the
		// message text "message".
		UnityHost.launch().PopupDialog("OK message");
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("message", ((TextView) popup.findViewById(android.R.id.message)).getText().toString());
		assertEquals("OK", popup.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// Without the overlay right a system alert window would throw; the dialog stays the activity's.
		assertNotEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, popup.getWindow().getAttributes().type);
		// Nothing is sent until the button is pressed.
		assertTrue(UnityHost.messages(MessageType.ON_CLICK_RETRY).isEmpty());

		popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click reaches Unity once the looper runs, as ON_CLICK_RETRY with empty data.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(""), UnityHost.messages(MessageType.ON_CLICK_RETRY));
	}

	@Test
	public void showCenterSendsLogout()
	{
		// ShowCenter sends ON_LOGOUT with empty data at once, without a looper run.
		UnityHost.launch().ShowCenter();
		assertEquals(Arrays.asList(""), UnityHost.messages(MessageType.ON_LOGOUT));
	}

	@Test
	public void speakingAsksForTheMicThenSendsTheJoinedTextOnTheLastResult()
	{
		CommonBaseActivity activity = UnityHost.launch();
		// Without RECORD_AUDIO, onBeginSpeaking only requests the permission and sets no listener
		// on the recogniser.
		activity.onBeginSpeaking();
		assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		assertNull(SpeechRecognizer.getRecognizer().listener);

		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// Once the permission is granted, a second call starts listening and leaves its listener
		// on the recogniser.
		activity.onBeginSpeaking();
		RecognizerListener listener = SpeechRecognizer.getRecognizer().listener;
		// A result that is not last is kept, and nothing is sent yet.
		listener.onResult(new RecognizerResult("{\"sn\":1,\"ls\":false,\"ws\":[{\"cw\":[{\"w\":\"打开\"}]},{\"cw\":[{\"w\":\"背包\"}]}]}"), false);
		assertTrue(UnityHost.calls("SpeechRecognition", "").isEmpty());
		// The last result is appended to the kept text: "打开" + "背包" + "。" (first candidates only)
		// gives "打开背包。", sent once.
		listener.onResult(new RecognizerResult("{\"sn\":2,\"ls\":true,\"ws\":[{\"cw\":[{\"w\":\"。\"},{\"w\":\"！\"}]}]}"), true);
		assertEquals(Arrays.asList("打开背包。"), UnityHost.calls("SpeechRecognition", ""));

		SpeechError error = new SpeechError(10118, "您好像没有说话哦");
		// An error goes to the same SpeechRecognition method, as "&" followed by the error's plain
		// description.
		listener.onError(error);
		assertEquals(Arrays.asList("打开背包。", "&" + error.getPlainDescription(true)), UnityHost.calls("SpeechRecognition", ""));
	}

	@Test
	public void helpersDecryptDigestReadAssetsAndCopy() throws Exception
	{
		// Decrypt returns null instead of throwing, both for a short key and for text that is not
		// Base64.
		assertNull(CommonBaseActivity.Decrypt("AAAA", "short"));
		assertNull(CommonBaseActivity.Decrypt("not base64 text", "k3y0f16charsign!"));
		// md5 gives 32 lowercase hex digits, checked here against the digest of "abc".
		assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonBaseActivity.md5("abc"));
		// Empty input gives "" rather than the digest of empty data.
		assertEquals("", CommonBaseActivity.md5(""));

		CommonBaseActivity activity = UnityHost.launch();
		// PushData.txt must exist in the test assets and contain a "serve" key. A missing asset
		// reads as "" instead of throwing.
		assertTrue(activity.getFromAssets("PushData.txt").contains("\"serve\""));
		assertEquals("", activity.getFromAssets("missing.txt"));
		// The test manifest has no channel meta-data, so the lookup gives null.
		assertNull(CommonBaseActivity.getManifestMeta(activity, "channel"));
		activity.setClipboard("copied");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
