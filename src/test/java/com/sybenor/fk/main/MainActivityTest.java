/*
 * Drives the main activity with JSON actions through the same entry point the game uses, and
 * checks the JSON messages it sends back. Those replies arrive as lines printed on standard
 * output, which setUp captures. Each check waits for the next reply with a given ACTION and marks
 * that line as taken, so repeated replies are matched in order and never twice. The tests cover
 * info replies and the back key, store, mail, story and engine dialogs, dropped requests,
 * purchases, analytics traces and campaigns, and promotions with and without the promotion server.
 */
package com.sybenor.fk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.pridalio.android.analytics.GameAnalytics;
import com.sybenor.fk.jni.NativeInterface;
import com.valdaria.weme.cgpromotion.WmCGPromotionEndingPopup;
import com.valdaria.weme.web.v2.WmWebViewDialog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxEditBoxDialog;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import promoserver.PromotionServer;
import store.google.GoogleStore;
import testsupport.Waits;

/**
 * Game actions sent as the game sends them (NativeInterface.callJavaMethod), and what reaches the
 * game: the native stand-in prints "GAME <json>" on System.out, which is captured here.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Holds everything printed since setUp. It is written by whichever thread prints and read by
	 * the test thread, so both sides lock on it.
	 */
	private final ByteArrayOutputStream gameOut = new ByteArrayOutputStream();
	/**
	 * Holds indexes into gameLines() already returned by next. They stay valid because captured
	 * lines are only ever appended.
	 */
	private final Set<Integer> consumed = new HashSet<Integer>();
	private PrintStream console;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		// Keeps the real stream so output still reaches the console, and so tearDown can put it
		// back.
		console = System.out;
		// Copies each byte both to the console and to gameOut. Autoflush is on and the encoding is
		// UTF-8, so the bytes gameLines decodes match what was printed.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				console.write(b);
				synchronized (gameOut) { gameOut.write(b); }
			}

			@Override
			public void write(byte[] b, int off, int len) {
				console.write(b, off, len);
				synchronized (gameOut) { gameOut.write(b, off, len); }
			}
		}, true, "UTF-8"));
		WmCGPromotionEndingPopup.expireEndingPopupCGPromotion();
		// setup() takes the activity through create, start and resume, so it is ready to handle
		// actions as soon as the test starts.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		System.setOut(console);
	}

	private static void send(String json) {
		// Replies are not returned here; they show up later in the captured output and are
		// collected with reply.
		NativeInterface.callJavaMethod(json);
	}

	private static String action(String name) {
		// For example, action("InitIAB") gives {"ACTION":"InitIAB"}.
		return "{\"ACTION\":\"" + name + "\"}";
	}

	/** Every complete "GAME" line so far, as JSON text. */
	private List<String> gameLines() {
		String text;
		synchronized (gameOut) {
			// Copies the bytes under the lock, because printing may still be going on.
			text = new String(gameOut.toByteArray(), StandardCharsets.UTF_8);
		}
		List<String> lines = new ArrayList<String>();
		// Cuts off anything after the last newline, so a line still being written is never parsed.
		// With no newline yet, lastIndexOf gives -1 and the text is empty. Each kept line has its
		// five-character "GAME " prefix removed.
		for (String line : text.substring(0, text.lastIndexOf('\n') + 1).split("\r?\n")) {
			if (line.startsWith("GAME ")) lines.add(line.substring(5));
		}
		return lines;
	}

	private JSONObject next(String action) throws Exception {
		List<String> lines = gameLines();
		// Scans from the oldest line, so replies that share an ACTION are taken in the order they
		// were printed.
		for (int i = 0; i < lines.size(); i++) {
			JSONObject json = new JSONObject(lines.get(i));
			if (!consumed.contains(i) && action.equals(json.optString("ACTION"))) {
				consumed.add(i);
				return json;
			}
		}
		return null;
	}

	/** Waits for the next message to the game with this ACTION not yet taken. */
	private JSONObject reply(String action) throws Exception {
		final JSONObject[] found = new JSONObject[1];
		// Retries next until it finds a match, with a limit of 30000 ms. The one-element array
		// holds the result because a lambda cannot assign a local variable.
		Waits.until(() -> (found[0] = next(action)) != null, 30000);
		return found[0];
	}

	private JSONObject purchase(String store, String productId) throws Exception {
		// The store name goes into both action names. For example, "Google" sends
		// GoogleIABPurchaseItem and waits for Response_GoogleIAB_PurchaseItem.
		send("{\"ACTION\":\"" + store + "IABPurchaseItem\",\"PRODUCT_ID\":\"" + productId + "\",\"ORDER_NUM\":\"o-1\",\"AUTH_KEY\":\"k-1\"}");
		return reply("Response_" + store + "IAB_PurchaseItem");
	}

	private static <T extends View> T find(View view, Class<T> type) {
		// Searches the tree depth-first and returns the first match in child order, or null when
		// there is none.
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void infoActionsAndBackKeyReplyToTheGame() throws Exception {
		send(action("GetCompletedExternalSDKInfo"));
		JSONObject before = reply("ResponseGetCompletedExternalSDKInfo");
		// Before any init action, all three counts are 0; each init action below sets its own
		// count to 1.
		assertEquals("0 0 0", before.getInt("KAKAO") + " " + before.getInt("TNK") + " " + before.getInt("TOAST"));
		send(action("InitKakao"));
		send(action("InitTNK"));
		send(action("InitToast"));
		send(action("GetCompletedExternalSDKInfo"));
		JSONObject after = reply("ResponseGetCompletedExternalSDKInfo");
		assertEquals("1 1 1", after.getInt("KAKAO") + " " + after.getInt("TNK") + " " + after.getInt("TOAST"));

		// request -> reply ACTION, key, expected value
		String[][] table = {
				{ "GetGeneralInfo", "ResponseGeneralInfo", "APP_STORE_NAME", "Google" },
				{ "GetGateInfo", "ResponseGateInfo", "GATE_SERVER_IP", "127.0.0.1" },
				{ "CopyAuthorKeyToClipboard", "ResponseCopyAuthorKeyToClipboard", "ACTION", "ResponseCopyAuthorKeyToClipboard" },
				{ "InitIAB", "ResponseInitIAB", "RESULT", "true" },
				{ "InitPush", "ResponseInitPush", "RESULT", "true" },
		};
		// Sends each row and checks its reply in table order. The list keeps that order, so index
		// 0 is the general info, 1 the gate info and 4 the push init.
		List<JSONObject> replies = new ArrayList<JSONObject>();
		for (String[] row : table) {
			send(action(row[0]));
			JSONObject reply = reply(row[1]);
			// Compares string forms, so a boolean RESULT of true matches "true".
			assertEquals(row[0], row[3], reply.get(row[2]).toString());
			replies.add(reply);
		}
		JSONObject general = replies.get(0);
		// The model must equal Build.MODEL as the test runtime reports it.
		assertEquals(Build.MODEL, general.getString("DEVICE_MODEL_NAME"));
		assertFalse(general.getBoolean("DEMO_VERSION"));
		assertEquals("1.0.0", general.getString("CLIENT_VERSION"));
		assertTrue(general.has("AUTHOR_IP"));
		assertEquals("1.0.0 UTF-8", replies.get(1).getString("GAME_SERVER_VERSION") + " " + replies.get(1).getString("URI_ENCODE_TYPE"));
		// Push init must return a registration id that is not empty.
		assertFalse(replies.get(4).getString("REG_ID").isEmpty());

		// Pressing back sends the game a request to show dialog 1.
		activity.onBackPressed();
		assertEquals(1, reply("ShowPopupDialog").getInt("DIALOG_ID"));
	}

	@Test
	public void storeMailStoryAndEngineDialogsOpen() throws Exception {
		send(action("ShowAppStore"));
		// These actions send no reply, so the test waits a short fixed time before reading the
		// started activity.
		Waits.settle(50);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store page opened is the details page for this app's own package.
		assertEquals("market://details?id=com.sybenor.fk.main", store.getDataString());
		// The subject and text sent by the game become the subject and text extras of the mail
		// intent.
		send("{\"ACTION\":\"SendMail\",\"SUBJECT\":\"Lost gems\",\"TEXT\":\"Since yesterday\"}");
		Waits.settle(50);
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@sybenor.example", mail.getDataString());
		assertEquals("Lost gems", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Since yesterday", mail.getStringExtra(Intent.EXTRA_TEXT));

		send(action("ShowFiction"));
		Waits.settle(100);
		Dialog story = ShadowDialog.getLatestDialog();
		assertTrue(story instanceof WmWebViewDialog && story.isShowing());
		// Finds the WebView inside the dialog's window to read the last URL it loaded, a story
		// page on the local gate address.
		assertEquals("http://127.0.0.1:18081/story", shadowOf(find(story.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());

		activity.showDialog("Notice", "Server check at 4");
		Waits.settle(50);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		// The alert shows the given message text.
		assertEquals("Server check at 4", shadowOf(alert).getMessage().toString());

		activity.showEditTextDialog("Name", "Captain", 0, 1, 0, 12);
		Waits.settle(50);
		Dialog editBox = ShadowDialog.getLatestDialog();
		assertTrue(editBox instanceof Cocos2dxEditBoxDialog && editBox.isShowing());
		// The engine's edit box dialog opens with the given initial text; the numeric arguments
		// are not checked here.
		assertEquals("Captain", find(editBox.getWindow().getDecorView(), EditText.class).getText().toString());
	}

	@Test
	public void malformedIncompleteAndUnknownRequestsAreDropped() throws Exception {
		// Each of these must be dropped without a reply: truncated JSON, a purchase without
		// AUTH_KEY, mail without TEXT, an unknown ACTION, and a request with no ACTION.
		send("{\"ACTION\":\"GetGateInfo\"");
		send("{\"ACTION\":\"GoogleIABPurchaseItem\",\"PRODUCT_ID\":\"gem\",\"ORDER_NUM\":\"o-1\"}");
		send("{\"ACTION\":\"SendMail\",\"SUBJECT\":\"no text\"}");
		send(action("NoSuchAction"));
		send("{\"NAME\":\"no action\"}");
		Waits.settle(100);
		// Confirms the incomplete mail request started no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
		// A valid request sent afterwards shows that handling still works after the bad ones.
		send(action("GetGateInfo"));
		reply("ResponseGateInfo");
		// Waits again so that any late reply to a dropped request would be counted.
		Waits.settle(100);
		// Exactly one line means only the valid request was answered.
		assertEquals(1, gameLines().size());
	}

	@Test
	public void storesAnswerUnpaidUntilTheTestPays() throws Exception {
		send(action("NaverIABCheckUnConsumeItem"));
		// The check is answered with code 1001 before any store has been initialized.
		assertEquals(1001, reply("Response_NaverIAB_CheckUnConsumeItem").getInt("RESULT_CODE"));
		send(action("InitIAB"));
		assertTrue(reply("ResponseInitIAB").getBoolean("RESULT"));
		// Until setPaid(true) is called, purchases through this store answer with RESULT_ERROR.
		assertEquals(GoogleStore.RESULT_ERROR, purchase("Google", "gem100").getInt("RESULT_CODE"));

		// setPaid is static state, so the finally block resets it and later tests start unpaid.
		GoogleStore.setPaid(true);
		try {
			JSONObject paid = purchase("Google", "gem100");
			assertEquals(0, paid.getInt("RESULT_CODE"));
			// RESULT_STRING holds the purchase as JSON text, and its productId matches the one
			// requested.
			assertEquals("gem100", new JSONObject(paid.getString("RESULT_STRING")).getString("productId"));
			send(action("GoogleIABCheckUnConsumeItem"));
			// The paid item is listed as unconsumed until it is consumed.
			assertTrue(reply("Response_GoogleIAB_CheckUnConsumeItem").getString("RESULT_STRING").contains("\"gem100\""));
			send("{\"ACTION\":\"GoogleIABConsumeItem\",\"PRODUCT_ID\":\"gem100\"}");
			assertEquals(0, reply("Response_GoogleIAB_ConsumeItem").getInt("RESULT_CODE"));
			// Consuming the same item a second time gives RESULT_ITEM_NOT_OWNED.
			send("{\"ACTION\":\"GoogleIABConsumeItem\",\"PRODUCT_ID\":\"gem100\"}");
			assertEquals(GoogleStore.RESULT_ITEM_NOT_OWNED, reply("Response_GoogleIAB_ConsumeItem").getInt("RESULT_CODE"));
		} finally {
			GoogleStore.setPaid(false);
		}

		// The zone name decides which store InitIAB sets up. Purchases through this store answer
		// with 1002, and an empty name makes InitIAB fail.
		DzBuildConfigManager.DzAppStoreZone.setName("Naver");
		send(action("InitIAB"));
		assertTrue(reply("ResponseInitIAB").getBoolean("RESULT"));
		assertEquals(1002, purchase("Naver", "gem100").getInt("RESULT_CODE"));
		DzBuildConfigManager.DzAppStoreZone.setName("");
		send(action("InitIAB"));
		assertFalse(reply("ResponseInitIAB").getBoolean("RESULT"));
	}

	@Test
	public void toastAnalyticsAndCampaign() throws Exception {
		// Before InitToast, a campaign request is answered with CallNextAnnounce.
		send("{\"ACTION\":\"ToastAnalyticsShowCampaign\",\"ADSPACE_NAME\":\"main\"}");
		reply("CallNextAnnounce");

		send(action("InitToast"));
		// Each row pairs a request with the exact trace text GameAnalytics must record. Numeric
		// VALUE fields are traced as doubles, so "150" shows up as 150.0. The promotion row
		// expects the activity's class name.
		String[][] table = {
				{ "{\"ACTION\":\"ToastAnalyticsIAB\",\"NAME\":\"gem100\",\"COST\":\"1.99\",\"REAL_COST\":\"2.5\",\"CURRENCY\":\"KRW\",\"ADVENTUREMODE_STAGE_ID\":\"3\"}",
						"tracePurchase gem100 1.99 2.5 KRW 3" },
				{ "{\"ACTION\":\"ToastAnalyticsResourceAcquisition\",\"NAME\":\"quest\",\"RESOURCETYPE\":\"gold\",\"VALUE\":\"150\",\"ADVENTUREMODE_STAGE_ID\":\"4\"}",
						"traceMoneyAcquisition quest gold 150.0 4" },
				{ "{\"ACTION\":\"ToastAnalyticsResourceConsumption\",\"NAME\":\"shop\",\"RESOURCETYPE\":\"gem\",\"VALUE\":\"20\",\"ADVENTUREMODE_STAGE_ID\":\"5\"}",
						"traceMoneyConsumption shop gem 20.0 5" },
				{ "{\"ACTION\":\"ToastAnalyticsCurrentStageID\",\"ADVENTUREMODE_STAGE_ID\":\"12\"}", "setLevel 12" },
				{ "{\"ACTION\":\"ToastAnalyticsFriendCount\",\"FRIEND_COUNT\":\"7\"}", "setFriendCount 7" },
				{ "{\"ACTION\":\"ToastAnalyticsCustomEvent\",\"TYPE\":\"boss\",\"CODE\":\"win\",\"PARAM1\":\"p1\",\"PARMM2\":\"p2\",\"VALUE\":\"1.5\",\"ADVENTUREMODE_STAGE_ID\":\"6\"}",
						"traceEvent boss win p1 p2 1.5 6" },
				{ action("ToastAnalyticsPromotion"), "launchPromotionPage " + MainActivity.class.getName() },
				{ "{\"ACTION\":\"ToastAnalyticsSetUserID\",\"USER_ID\":\"u7\"}", "setUserId u7" },
		};
		for (final String[] row : table) {
			send(row[0]);
			// Waits up to 5000 ms for that exact trace text to appear.
			Waits.until(() -> GameAnalytics.getTracedEvents().contains(row[1]), 5000);
		}

		// After init, the same request opens a campaign dialog.
		send("{\"ACTION\":\"ToastAnalyticsShowCampaign\",\"ADSPACE_NAME\":\"main\"}");
		Waits.settle(50);
		Dialog campaign = ShadowDialog.getLatestDialog();
		assertTrue(campaign.isShowing());
		// Each "name|value" mission becomes a field of the mission-complete reply, together with
		// the user id set earlier. For example, "stage|3" gives stage "3", and the user id is u7.
		GameAnalytics.completeMissions(Arrays.asList("stage|3", "gem|100"));
		JSONObject missions = reply("ToastMissionComplete");
		assertEquals("3 100 u7", missions.getString("stage") + " " + missions.getString("gem") + " " + missions.getString("TOAST_USER_ID"));
		// Dismissing the dialog reports SHOW false for the same ad space.
		campaign.dismiss();
		JSONObject closed = reply("CampaignVisibilityChanged");
		assertEquals("main", closed.getString("ADSPACE_NAME"));
		assertFalse(closed.getBoolean("SHOW"));
	}

	@Test
	public void promotionsInitShowCompleteAndExit() throws Exception {
		// Starts the local promotion server for this test only; the finally block stops it.
		PromotionServer server = PromotionServer.start();
		try {
			send(action("InitOpenCGP"));
			assertTrue(reply("ResponseInitOpenCGP").getBoolean("RESULT"));
			// After a successful init, the app registers action code 91 with the game.
			assertEquals("91", reply("RegisterPromotionActionCode").getString("PROMOTION_ACTION_CODE"));

			send(action("ShowPromotion"));
			// Showing a promotion brings a show-loading and a hide-loading message before its
			// result.
			reply("ShowLoadingIcon");
			reply("HideLoadingIcon");
			assertTrue(reply("ResponseShowPromotion").getBoolean("RESULT"));

			send("{\"ACTION\":\"CompletePromotion\",\"COMPLETE_ACTION_CODE\":\"91\"}");
			// Completion sends the game no reply, so the test waits for the "completedPromotion: "
			// log under the MainActivity tag.
			Waits.until(() -> ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.startsWith("completedPromotion: ")), 20000);
			send(action("InitOpenCGP"));
			assertTrue(reply("ResponseInitOpenCGP").getBoolean("RESULT"));
			// Waits first so that a late registration would already be captured before checking
			// that none came.
			Waits.settle(300);
			// After completion, a new init registers no action code.
			assertNull(next("RegisterPromotionActionCode"));

			send(action("OnCloseApplication"));
			final View decor = activity.getWindow().getDecorView();
			// Closing shows the ending popup instead of finishing. Its exit button is found by
			// view tag once it has been added.
			Waits.until(() -> decor.findViewWithTag("weme_cgpromotion_ui_ending_popup_exit_button") != null, 20000);
			assertFalse(activity.isFinishing());
			decor.findViewWithTag("weme_cgpromotion_ui_ending_popup_exit_button").performClick();
			// Only the exit click sends CloseApplication with error code 0 and finishes the
			// activity.
			assertEquals(0, reply("CloseApplication").getInt("ERROR_CODE"));
			assertTrue(activity.isFinishing());
		} finally {
			server.stop();
		}
	}

	@Test
	public void promotionServerDownFailsInitAndCloseSkipsThePopup() throws Exception {
		// With no promotion server running, init fails, and closing finishes at once without the
		// ending popup.
		send(action("InitOpenCGP"));
		assertFalse(reply("ResponseInitOpenCGP").getBoolean("RESULT"));
		send(action("OnCloseApplication"));
		assertEquals(0, reply("CloseApplication").getInt("ERROR_CODE"));
		assertTrue(activity.isFinishing());
	}
}
