/*
 * Drives the purchase flow through the game screen under Robolectric. A page's chargeRequest URL
 * goes to the web view client, and the charge screen the game then starts is built from that
 * intent, with its result code handed back. The send data is then posted to the local server, and
 * the notify URL it answers with is fed back to the client. The helpers are those steps, so a test
 * can stop after any one or skip it. Steps share state only through what ChargeManager saves,
 * static WebviewActivity fields and IabHelper.markPaid, because each step builds a fresh
 * ChargeManager.
 */
package com.renralia.joshige.gssp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Base64;

import com.facebook.AppEventsLogger;
import com.renralia.joshige.gssp2.charge.ChargeManager;
import com.renralia.joshige.gssp2.charge.IabHelper;

import jp.adstore.tracking.android.AdStoreConnector;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends AppTestSupport {

	/**
	 * The product every request names; markPaid with it is what turns the charge screen's result
	 * from 1 into 0.
	 */
	static final String PRODUCT = "com.renralia.j.gssp.85";
	static final String CALLBACK = GameScreenTest.BASE + "charge/callback";

	/** The charge URL a page makes, from flat JSON; a null call_back is left out. */
	static String chargeRequest(String callBack) {
		// With callBack "x" the JSON ends ,"call_back":"x"}; with null the key is missing, which
		// incompleteChargeUrlsAreCaught expects to give action 2.
		String json = "{\"sns_id\":\"m1\",\"u_charge_info_id\":\"c1\",\"product_id\":\"" + PRODUCT + "\""
				+ (callBack == null ? "" : ",\"call_back\":\"" + callBack + "\"") + "}";
		// NO_WRAP keeps the Base64 on one line and each "+" becomes "_", since a "+" in a query
		// can be read as a space; sendDataCarriesTheStoreAnswer undoes both before decoding.
		return "http://joshige/chargeRequest?send_data="
				+ Base64.encodeToString(json.getBytes(), Base64.NO_WRAP).replace("+", "_");
	}

	static ChargeManager charges() {
		// A new manager per call: what one step saved, such as the action or the request URL, is
		// read back by the next step's own instance.
		return new ChargeManager(RuntimeEnvironment.getApplication(), "gssp2", "0", "0");
	}

	/** Opens the charge screen the game asked for, runs it, and hands its result back as the host does. */
	static void runChargeScreen(WebviewActivity game, int requestCode) {
		// Consumes the next intent started for a result; with none started it is null and the next
		// line throws.
		IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
		// Tests pass 1 after a chargeRequest and 3 after an accepted paid notify, so the code
		// shows which step the game is in.
		assertEquals(requestCode, request.requestCode);
		Activity charge = Robolectric.buildActivity(ChargeActivity.class, request.intent).setup().get();
		assertTrue(charge.isFinishing());
		// request.intent lets Robolectric match the request code the screen was started with; only
		// the result code goes back, with null data.
		shadowOf(game).receiveResult(request.intent, shadowOf(charge).getResultCode(), null);
	}

	/** Posts what the game posted to the call_back URL, as its web view does, and answers the notify URL. */
	static String postToCallBack() throws Exception {
		return request("/app/charge/callback", charges().buildSendData());
	}

	static String returnPage() throws Exception {
		return GameScreenTest.index("/shop");
	}

	@Test
	public void unpaidPurchaseIsPostedAsCancelledAndEnds() throws Exception {
		WebviewActivity game = GameScreenTest.game();
		assertTrue(GameScreenTest.client(game).shouldOverrideUrlLoading(game.webView, chargeRequest(CALLBACK)));
		runChargeScreen(game, 1);
		// Without markPaid the store step fails with code 1, yet the game stays purchasing until
		// the notify is handled.
		assertEquals(1, WebviewActivity.chargeResponseCode);
		assertTrue(game.purchasing);
		String notify = postToCallBack();
		assertTrue(notify.startsWith("http://gssp2/coinChargeCompNotify?result=2&"));
		GameScreenTest.client(game).shouldOverrideUrlLoading(game.webView, notify);
		assertEquals(returnPage(), GameScreenTest.loaded(game));
		// Once the notify is handled nothing is left to resume: action 0, an empty request URL and
		// no purchase logged.
		assertEquals(0, charges().getAction());
		assertEquals("", charges().getRequestUrl());
		assertTrue(AppEventsLogger.purchases.isEmpty());
	}

	@Test
	public void paidPurchaseIsReportedConsumedAndEnds() throws Exception {
		// markPaid makes the store step succeed, so the code is 0 and the server answers result=1.
		IabHelper.markPaid(PRODUCT);
		WebviewActivity game = GameScreenTest.game();
		GameScreenTest.client(game).shouldOverrideUrlLoading(game.webView, chargeRequest(CALLBACK));
		runChargeScreen(game, 1);
		assertEquals(0, WebviewActivity.chargeResponseCode);
		String notify = postToCallBack();
		assertTrue(notify.startsWith("http://gssp2/coinChargeCompNotify?result=1&"));
		GameScreenTest.client(game).shouldOverrideUrlLoading(game.webView, notify);
		// Handling result=1 logs the purchase to each tracker, including a 100 JPY Facebook
		// purchase, and then starts request 3.
		assertTrue(AdStoreConnector.events.contains("gglggspjoshi9"));
		assertTrue(LogoActivity.tracker.actions.contains("Purchase"));
		assertEquals("100 JPY", AppEventsLogger.purchases.get(0));
		runChargeScreen(game, 3);
		assertEquals(null, new IabHelper(game).getPurchase(PRODUCT));
		assertEquals(returnPage(), GameScreenTest.loaded(game));
	}

	@Test
	public void rejectedNotifyOffersRetryOrCancel() throws Exception {
		WebviewActivity game = GameScreenTest.game();
		GameScreenTest.client(game).shouldOverrideUrlLoading(game.webView, chargeRequest(CALLBACK));
		runChargeScreen(game, 1);
		game.purchasing = false;
		// Result 1 needs the store's purchase data, which an unpaid purchase lacks.
		GameScreenTest.client(game).shouldOverrideUrlLoading(game.webView, "http://gssp2/coinChargeCompNotify?result=1&call_back=x");
		click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.purchasing);
		GameScreenTest.client(game).shouldOverrideUrlLoading(game.webView, "http://gssp2/coinChargeCompNotify?result=1&call_back=x");
		// The positive button retried the purchase; the negative one gives up, so purchasing ends
		// and the redirect page loads with an empty url.
		click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(game.purchasing);
		assertEquals(GameScreenTest.BASE + "redirect?url=&app_id=gssp2", GameScreenTest.loaded(game));
	}

	@Test
	public void storeAnswerNeverPostedIsResumedFromTheStartPage() throws Exception {
		IabHelper.markPaid(PRODUCT);
		WebviewActivity first = GameScreenTest.game();
		GameScreenTest.client(first).shouldOverrideUrlLoading(first.webView, chargeRequest(CALLBACK));
		IntentForResult request = shadowOf(first).getNextStartedActivityForResult();
		Robolectric.buildActivity(ChargeActivity.class, request.intent).setup();
		// The game went away before it posted the store's answer, and the request URL was lost.
		charges().saveRequestUrl("");

		WebviewActivity game = GameScreenTest.game();
		// Loading another page of the site puts the unposted chargeRequest back as the request
		// URL, though it was saved as "" above.
		GameScreenTest.client(game).onLoadResource(game.webView, GameScreenTest.SITE + "/news");
		assertEquals(chargeRequest(CALLBACK), charges().getRequestUrl());
		// Only loading the start URL offers the resume, and purchasing starts again only from that
		// dialog's positive button.
		GameScreenTest.client(game).onLoadResource(game.webView, game.startUrl);
		assertFalse(game.purchasing);
		click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.purchasing);
	}

	@Test
	public void timeoutClosesTheSpinnerAndCancelsAPurchaseNeverHandled() {
		ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class).create().get();
		charge.progressDialog = new ProgressDialog(charge);
		charge.progressDialog.show();
		// When the purchase is handled, the timeout only closes the spinner and the screen stays
		// open; when it is not, a fresh TimeoutTask also finishes the screen with RESULT_CANCELED.
		charge.purchaseHandled = true;
		charge.timeoutTask.run();
		idle();
		assertFalse(charge.progressDialog.isShowing());
		assertFalse(charge.isFinishing());
		charge.purchaseHandled = false;
		new TimeoutTask(charge).run();
		idle();
		assertTrue(charge.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(charge).getResultCode());
	}

	@Test
	public void chargeResultPageShowsTheErrorForAStoreFailure() {
		WebviewActivity game = GameScreenTest.game();
		String resultPage = GameScreenTest.BASE + "redirect?url=&app_id=gssp2";
		// chargeResponseCode is static, so the test sets it directly; with 7 the positive button
		// loads actual_history and resets the code to 0.
		WebviewActivity.chargeResponseCode = 7;
		GameScreenTest.client(game).onPageFinished(game.webView, resultPage);
		click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(GameScreenTest.BASE + "charge/actual_history?app_id=gssp2", GameScreenTest.loaded(game));
		assertEquals(0, WebviewActivity.chargeResponseCode);
		// With 3 the negative button goes back to the start URL and leaves the history page in
		// chargeDetailUrl.
		WebviewActivity.chargeResponseCode = 3;
		GameScreenTest.client(game).onPageFinished(game.webView, resultPage);
		click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(game.startUrl, GameScreenTest.loaded(game));
		assertEquals(GameScreenTest.BASE + "charge/history?app_id=gssp2", game.chargeDetailUrl);
	}

	@Test
	public void processUrlAcceptsRejectsOrIgnores() throws Exception {
		ChargeManager charges = charges();
		// A notify with no pending request is refused with 3. A request is taken with 1 and sets
		// action 1 and its callback. A second request while one is pending is refused with 3, but
		// it still replaces the saved request URL.
		assertEquals(3, charges.processUrl("http://gssp2/coinChargeCompNotify?result=1&call_back=x"));
		assertEquals(1, charges.processUrl(chargeRequest(CALLBACK)));
		assertEquals(1, charges.getAction());
		assertEquals(CALLBACK, charges.getCallBackUrl());
		assertEquals(3, charges.processUrl(chargeRequest("http://other")));
		assertEquals(chargeRequest("http://other"), charges.getRequestUrl());
		// chargeResponseError with status 1 sets action 2 and clears the request URL; status 2
		// sets action 4.
		charges.processUrl("http://joshige/charge/chargeResponseError?status=1&u_charge_info_id=c1");
		assertEquals(2, charges.getAction());
		assertEquals("", charges.getRequestUrl());
		charges.processUrl("http://joshige/charge/chargeResponseError?status=2");
		assertEquals(4, charges.getAction());
	}

	@Test
	public void incompleteChargeUrlsAreCaught() throws Exception {
		ChargeManager charges = charges();
		charges.processUrl(chargeRequest(null));
		assertEquals(2, charges.getAction());
		String notify = "http://gssp2/coinChargeCompNotify?";
		// Before purchase data and a signature are saved, each notify here returns 2, and result=2
		// does so even without call_back.
		assertEquals(2, charges.processUrl(notify + "result=2"));
		assertEquals(2, charges.processUrl(notify + "result=1&call_back=x"));
		assertEquals(2, charges.processUrl(notify + "result=5&call_back=x"));
		// After they are saved, result=2 and 3 still return 2, while result=7 is taken with 1 and
		// sets action 3.
		charges.setPurchaseData("{}");
		charges.setSignature("s");
		charges.saveState();
		assertEquals(2, charges.processUrl(notify + "result=2&call_back=x"));
		assertEquals(2, charges.processUrl(notify + "result=3&call_back=x"));
		assertEquals(1, charges.processUrl(notify + "result=7&call_back=x"));
		assertEquals(3, charges.getAction());
	}

	@Test
	public void sendDataCarriesTheStoreAnswer() throws Exception {
		ChargeManager charges = charges();
		assertEquals("send_data=", charges.buildSendData());
		charges.processUrl(chargeRequest(CALLBACK));
		charges.setAction(2);
		charges.setResponseCode(7);
		charges.saveResponseCode();
		charges.saveState();
		// substring(10) drops "send_data=", which is ten characters, and "_" goes back to "+"
		// before decoding with flag 0, Base64.DEFAULT.
		JSONObject sent = new JSONObject(new String(Base64.decode(charges.buildSendData().substring(10).replace("_", "+"), 0)));
		// Action 2 goes out as settlement_status 2, with response code 7 and the request's id c1.
		assertEquals(2, sent.getInt("settlement_status"));
		assertEquals(7, sent.getInt("play_store_error_code"));
		assertEquals("c1", sent.getString("u_charge_info_id"));
		charges.setResponseCode(0);
		charges.saveResponseCode();
		// With code 0 and purchase data, the status is 0 and the id comes from developerPayload c9
		// rather than the request's c1.
		charges.setPurchaseData("{\"developerPayload\":\"c9\"}");
		charges.saveState();
		sent = new JSONObject(new String(Base64.decode(charges.buildSendData().substring(10).replace("_", "+"), 0)));
		assertEquals(0, sent.getInt("settlement_status"));
		assertEquals("c9", sent.getString("u_charge_info_id"));
	}
}
