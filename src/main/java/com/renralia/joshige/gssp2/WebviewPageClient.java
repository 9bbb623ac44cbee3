/*
 * WebViewClient that drives the game activity from URL traffic. onLoadResource inspects every
 * loaded resource: it captures extra path and query values, starts login, sync and pending-charge
 * handling on top-page loads, and picks background music from sound query parameters.
 * shouldOverrideUrlLoading handles charge, directory, redirect, login and session-store URLs
 * natively instead of loading them. onPageFinished and onReceivedError reset purchase and toolbar
 * state and switch between the WebView and the loading or error views. All state is shared through
 * WebviewActivity fields and statics such as purchaseInProgress, guestMode and registerInProgress.
 */
package com.renralia.joshige.gssp2;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;

class WebviewPageClient extends WebViewClient {
	/**
	 * Activity whose fields and methods every callback reads and changes; set once by the
	 * constructor.
	 */
	final WebviewActivity activity;

	@Override
	public void onLoadResource(WebView view, String url){
		// On every resource load the back button follows the menu button's enabled state.
		if(activity.menuButton.isEnabled()){
			activity.backButton.setEnabled(true);
		}else{
			activity.backButton.setEnabled(false);
		}

		if(activity.extraPath == ""){
			try{
				// Looks for the URL-encoded form of siteHost plus topPath inside the resource URL,
				// which is how a wrapped top-page address appears in a query.
				int siteHostFirst = url.indexOf(URLEncoder.encode(activity.siteHost + activity.getString(R.string.topPath), "UTF-8"));
				if(siteHostFirst != -1){
					// Moves back by the length of "?" plus dataParam so searchPath begins at that
					// query marker; with a 4-character marker the substring starts 4 characters
					// before the match.
					String searchPath = url.substring(siteHostFirst - ("?" + activity.getString(R.string.dataParam)).length());
					String tempPath = activity.appConfig.getQueryValue(searchPath, activity.getString(R.string.pathParam));
					String extraQuery = activity.appConfig.getQueryValue(searchPath, activity.getString(R.string.extraParam));
					tempPath = URLDecoder.decode(tempPath, "UTF-8");
					// Only the text after the first "?" in the decoded path is kept; a path
					// without "?" leaves extraPath unchanged.
					int tempQPos = tempPath.indexOf("?");

					if(tempQPos != -1){
						activity.extraPath = tempPath.substring(tempQPos + 1);
					}

					// extraQuery is set whenever the encoded top path is found, even when
					// extraPath stays unchanged.
					activity.extraQuery = activity.getString(R.string.extraParam) + "=" + extraQuery;
				}
			}catch(UnsupportedEncodingException e){

			}
		}

		// Unwraps redirect URLs. Everything after "?" plus dataParam is taken as the real target
		// and percent-decoded, so the prefix checks below see the inner URL. If decoding fails,
		// the still-encoded substring is kept.
		int charIndex = url.indexOf("?" + activity.getString(R.string.dataParam));
		if(charIndex != -1){
			url = url.substring(charIndex + ("?" + activity.getString(R.string.dataParam)).length());
			try{
				url = URLDecoder.decode(url, "UTF-8");
			}catch(UnsupportedEncodingException e){

			}
		}

		// Cancel and error pages on the site host only raise toasts here.
		if(url.startsWith(activity.siteHost + activity.getString(R.string.cancelUrl))){
			WebviewActivity.showToast(activity, activity.getString(R.string.retryMsg6));
		}else if(url.startsWith(activity.siteHost + activity.getString(R.string.errorUrl))){
			WebviewActivity.showToast(activity, activity.getString(R.string.retryMsg5));
		}

		if(url.startsWith(activity.siteHost + activity.getString(R.string.topPath))){
			String appUserId = activity.appConfig.getAppUserId();
			activity.appConfig.getAppPassword();
			String memberId = activity.appConfig.getMemberId();
			String autologinHash = activity.appConfig.getAutoLoginHash();

			// A stored member ID triggers registerGcm on every top-page resource load.
			if(!memberId.equals("")){
				activity.registerGcm();
			}

			// Auto-login needs a full set of stored credentials, no task holding
			// registerInProgress, and no guest login. The flag is set before execute so that later
			// resource loads do not start a second task.
			if(!appUserId.equals("") && !memberId.equals("") && !autologinHash.equals("") && !activity.registerInProgress && !activity.isGuestLoggedIn()){
				activity.registerInProgress = true;
				new LoginTask(activity, 1, false).execute("");
			}

			// Sync is skipped when the login task above has just taken registerInProgress, so at
			// most one of the two starts per load.
			if(!activity.hasUpdateButton && !activity.registerInProgress){
				activity.registerInProgress = true;
				new SyncTask(activity).execute("");
			}

			activity.hasExtraButton = true;
		}

		// A charge request left stored in chargeManager is resumed when the start URL loads and no
		// purchase is running. The processUrl result chooses the step: 1 processes the purchase, 2
		// shows the error dialog, 3 checks the purchase, and any other value does nothing.
		if(!WebviewActivity.purchaseInProgress && url.startsWith(activity.startUrl)){
			if(!activity.chargeManager.getRequestUrl().equals("")){
				// Set before dispatch, so later resource loads skip this branch and the
				// resumePending call below.
				WebviewActivity.purchaseInProgress = true;
				activity.retryAttempts = 0;
				switch(activity.chargeManager.processUrl(activity.chargeManager.getRequestUrl())){
				case 1:
					activity.processPurchase();
					break;
				case 2:
					activity.showErrorDialog();
					break;
				case 3:
					activity.checkPurchase();
					break;
				default:
					break;
				}
			}
		}else if(url.startsWith(activity.siteHost + activity.getString(R.string.topPath))){
			// Top-page URLs reach this same dispatch even while purchaseInProgress is true,
			// because only the branch above tests that flag.
			if(!activity.chargeManager.getRequestUrl().equals("")){
				WebviewActivity.purchaseInProgress = true;
				activity.retryAttempts = 0;
				switch(activity.chargeManager.processUrl(activity.chargeManager.getRequestUrl())){
				case 1:
					activity.processPurchase();
					break;
				case 2:
					activity.showErrorDialog();
					break;
				case 3:
					activity.checkPurchase();
					break;
				default:
					break;
				}
			}
		}

		// In guest mode, home and retry end up disabled whatever was enabled earlier.
		if(WebviewActivity.guestMode){
			activity.homeButton.setEnabled(false);
			activity.retryButton.setEnabled(false);
		}

		// Pending purchases resume only when no purchase, guest session or login, sync or status
		// task holds the session.
		if(!WebviewActivity.purchaseInProgress && !WebviewActivity.guestMode && !activity.registerInProgress){
			activity.purchaseSession.resumePending();
		}

		if(url.indexOf(activity.siteHost) != -1){

			// Resources whose URL contains any downloaded item name are treated as item files, and
			// their sound parameters are ignored.
			boolean itemCheck = false;
			if(!activity.itemsLoadFailed){
				int indx = -1;
				for(Iterator<String> i = activity.downloadedItems.iterator(); i.hasNext();){
					indx = url.indexOf(i.next());
					if(indx != -1){
						itemCheck = true;
						break;
					}
				}
			}else{
				itemCheck = true; // skip the sound check
			}

			if(itemCheck == false){
				if(url.indexOf(activity.getString(R.string.soundParam)) != -1){
					// soundParam is the query from the first "?". Values are cut at any later "?"
					// so that a second appended query does not become part of the value.
					String soundParam = url.substring(url.indexOf("?"));
					String soundType = activity.appConfig.getQueryValue(soundParam, activity.getString(R.string.soundParam));

					int soundTypeTailPos = soundType.indexOf("?");
					if(soundTypeTailPos != -1){
						soundType = soundType.substring(0, soundTypeTailPos);
					}

					// Only currentBgm is updated, and only when the matching player is not already
					// playing, so repeated requests for a playing track leave currentBgm
					// untouched.
					if(soundType.equals(activity.getString(R.string.bgmTypeStart))){
						if(!activity.bgmPlayer.isPlaying()){
							activity.currentBgm = activity.getString(R.string.bgmName);
						}
					}else if(soundType.equals(activity.getString(R.string.bgmTypePlay))){
						if(soundParam.indexOf(activity.getString(R.string.bgmIdParam)) != -1){
							activity.bgmState = activity.appConfig.getQueryValue(soundParam, activity.getString(R.string.bgmIdParam));

							int bgmIdTailPos = activity.bgmState.indexOf("?");
							if(bgmIdTailPos != -1){
								activity.bgmState = activity.bgmState.substring(0, bgmIdTailPos);
							}

							// bgmState values "1" to "4" select bgm1Player through bgm4Player. Any
							// other value, including empty, clears bgmState and selects the stop
							// name.
							if(activity.bgmState.equals("1")){
								if(!activity.bgm1Player.isPlaying()){
									activity.currentBgm = activity.getString(R.string.bgm1Name);
								}
							}else if(activity.bgmState.equals("2")){
								if(!activity.bgm2Player.isPlaying()){
									activity.currentBgm = activity.getString(R.string.bgm2Name);
								}
							}else if(activity.bgmState.equals("3")){
								if(!activity.bgm3Player.isPlaying()){
									activity.currentBgm = activity.getString(R.string.bgm3Name);
								}
							}else if(activity.bgmState.equals("4")){
								if(!activity.bgm4Player.isPlaying()){
									activity.currentBgm = activity.getString(R.string.bgm4Name);
								}
							}else{
								activity.bgmState = "";
								activity.currentBgm = activity.getString(R.string.stopBgmName);
							}
						}
					}else if(soundType.equals(activity.getString(R.string.bgmTypeHalt))){
						// The halt type always selects the stop name, playing or not.
						activity.currentBgm = activity.getString(R.string.stopBgmName);
					}
				}
			}
		}
	}

	/**
	 * Returns true when the URL was handled here and the WebView must not load it; false lets the
	 * WebView navigate. The URL is first unwrapped the same way as in onLoadResource.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url){
		boolean success = false;

		int charIndex = url.indexOf("?" + activity.getString(R.string.dataParam));
		if(charIndex != -1){
			url = url.substring(charIndex + ("?" + activity.getString(R.string.dataParam)).length());
			try{
				url = URLDecoder.decode(url, "UTF-8");
			}catch(UnsupportedEncodingException e){
				// Just leave the url as is
			}
		}

		activity.onInitHook();

		// retryAttempts restarts at 0 for every new charge URL.
		if(activity.chargeManager.isChargeUrl(url)){
			activity.retryAttempts = 0;

			// A charge request carries its product data as base64 after the first "=". Each "_" is
			// turned back into "+" before decoding, and braces and double quotes are stripped so
			// extractValue can read the text as plain key/value pairs.
			if(url.startsWith("http://joshige/chargeRequest?send_data=") && url.indexOf("?") != -1){
				String sendData = url.substring(url.indexOf('=') + 1);
				sendData = sendData.replace("_", "+");
				try{
					// Base64.decode throws IllegalArgumentException on bad input, which leaves
					// sendData undecoded; any other exception is rethrown unchecked.
					byte[] b = Base64.decode(sendData, Base64.NO_WRAP);
					String tmp = new String(b);
					tmp = tmp.replace("{", "");
					tmp = tmp.replace("}", "");
					tmp = tmp.replaceAll("\"", "");
					sendData = tmp;
				}catch(IllegalArgumentException e){

				}catch(Exception e){
					throw new RuntimeException(e);
				}

				String productId = activity.appConfig.extractValue(sendData, "product_id");
				String chargeInfoId = activity.appConfig.extractValue(sendData, "u_charge_info_id");
				activity.purchaseSession.setProduct(productId, chargeInfoId);
			}

			// Same result dispatch as in onLoadResource, except that result 1 first turns
			// soundEnabled on.
			switch(activity.chargeManager.processUrl(url)){
			case 1:
				WebviewActivity.soundEnabled = true;
				activity.processPurchase();
				break;
			case 2:
				activity.showErrorDialog();
				break;
			case 3:
				activity.checkPurchase();
				break;
			default:
				break;
			}

			// Charge URLs are always consumed, whatever processUrl returned.
			success = true;
		}else if(url.startsWith(activity.getString(R.string.directoryUrlHandler))){
			// Strips the handler prefix so the rest parses as a query. Each of the four parameters
			// below is handled on its own when present, so one URL can trigger several launches.
			String attributesParam = url.replace(activity.getString(R.string.directoryUrlHandler), "");
			String packageNameParam = activity.appConfig.getQueryValue(attributesParam, activity.getString(R.string.packageNameParam));

			if(packageNameParam != ""){
				try{
					// getApplicationInfo serves as an install check. If the package exists, its
					// LogoActivity starts in a new task; otherwise NameNotFoundException leads to
					// opening the package's store details page.
					activity.getPackageManager().getApplicationInfo(packageNameParam, PackageManager.GET_META_DATA);
					Intent intent = new Intent();
					intent.setClassName(packageNameParam, packageNameParam + ".LogoActivity");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				}catch(PackageManager.NameNotFoundException e){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageNameParam));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				}
			}

			String storeUrlParam = activity.appConfig.getQueryValue(attributesParam, activity.getString(R.string.storeUrlParam));
			if(storeUrlParam != ""){
				// A failure to open the store URL, for example when no app can handle it, is
				// ignored.
				try{
					Intent storeIntent = new Intent(Intent.ACTION_VIEW);
					storeIntent.setData(Uri.parse(storeUrlParam));
					storeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(storeIntent);
				}catch(Exception e){

				}
			}

			String getUrlParam = activity.appConfig.getQueryValue(attributesParam, activity.getString(R.string.getUrlParam));
			if(getUrlParam != ""){
				// The getUrl parameter is fetched in the background by RedirectFetchTask rather
				// than loaded in the WebView.
				RedirectFetchTask task = new RedirectFetchTask(activity, getUrlParam);
				task.execute(new String[0]);
			}

			String launchUrlParam = activity.appConfig.getQueryValue(attributesParam, activity.getString(R.string.launchUrlParam));
			if(launchUrlParam != ""){
				Uri uri = Uri.parse(launchUrlParam);
				Intent launchIntent = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(launchIntent);
			}

			success = true;
		}else{
			// Reload stays disabled for other navigations until onPageFinished enables it again.
			activity.reloadButton.setEnabled(false);

			// A redirect back to the secure URL is replaced by loading startUrl.
			if(url.indexOf(activity.getString(R.string.redirectHandler) + "?" + activity.getString(R.string.queryParam) + activity.secureUrl) != -1){
				activity.webView.loadUrl(activity.startUrl);
				success = true;
			}else if(url.startsWith(activity.getString(R.string.loginHandler))){
				String baseParams = url.replace(activity.getString(R.string.loginHandler), "");

				String loginStatus = activity.appConfig.getQueryValue(baseParams, "status");
				String callBackUrl = activity.appConfig.getQueryValue(baseParams, "call_back");
				String newMemberId = activity.appConfig.getQueryValue(baseParams, "sns_id");

				// Status "0" means success. The new sns_id replaces the member ID and the auth
				// token is cleared. The decoded callback becomes the stored top URL, and a
				// StatusCheckTask refreshes the status unless another task holds
				// registerInProgress.
				if(loginStatus.equals("0")){
					try{
						callBackUrl = URLDecoder.decode(callBackUrl, "UTF-8");
					}catch(UnsupportedEncodingException e){
						// Just leave the url as is
					}
					activity.appConfig.setMemberId(newMemberId);
					activity.appConfig.setAuthToken("");
					activity.appConfig.saveMemberInfo();

					// The tracker user ID is set only when debugMode is "0".
					if(activity.getString(R.string.debugMode).equals("0")){
						LogoActivity.tracker.setUserId(activity.appConfig.getMemberId());
					}


					activity.appConfig.setTopUrl(callBackUrl);
					activity.appConfig.saveTopUrl(callBackUrl);
					if(!activity.registerInProgress){
						activity.registerInProgress = true;
						new StatusCheckTask(activity).execute("");
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle("認証成功");
					builder.setMessage("データ引継に成功しました。\nゲームを再開します。");
					builder.setCancelable(false);

					// Guest mode ends before the dialog is dismissed, so the next resource loads
					// already treat the user as a member.
					WebviewActivity.guestMode = false;
					activity.homeButton.setEnabled(true);

					// The login dialog listeners receive this client rather than the activity.
					builder.setPositiveButton("OK", new LoginSuccessListener(this));

					AlertDialog alert = builder.create();
					alert.show();

				}else{
					// Any other status, including a missing one, offers to retry or decline.
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle("認証エラー");
					builder.setMessage("IDまたはパスワードに誤りがあります。再入力しますか？");
					builder.setCancelable(false);

					builder.setPositiveButton("はい", new LoginRetryListener(this));

					builder.setNegativeButton("いいえ", new LoginDeclineListener(this));

					AlertDialog alert = builder.create();
					alert.show();
				}

				success = true;
			}else if(activity.sessionStore.canHandle(url)){
				activity.sessionStore.handle(url);
				success = true;
			}
		}

		return success;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon){
		// The activity's shared page-start handling runs before onInitHook.
		WebviewActivity.handlePageStarted(activity, url);

		activity.onInitHook();
	}

	@Override
	public void onPageFinished(WebView view, String url){

		// Landing on the cancel page ends the purchase UI state: back is disabled, home and menu
		// are enabled, and retry is enabled only with an update button.
		if(url.startsWith(activity.baseUrl + activity.getString(R.string.cancelPage))){
			activity.purchasing = false;

			activity.backButton.setEnabled(false);
			activity.homeButton.setEnabled(true);
			activity.menuButton.setEnabled(true);
			if(!activity.hasUpdateButton){
				activity.retryButton.setEnabled(false);
			}else{
				activity.retryButton.setEnabled(true);
			}
		}else if(url.startsWith(activity.baseUrl + activity.getString(R.string.redirectHandler) + "?" + activity.getString(R.string.dataParam) + activity.chargeManager.getResponseCallback() + "&" + activity.getString(R.string.queryParam) + activity.queryTail) || url.startsWith("http://joshige/charge/chargeResponseError")){
			activity.purchasing = false;

			activity.backButton.setEnabled(false);
			activity.homeButton.setEnabled(true);
			activity.menuButton.setEnabled(true);
			if(!activity.hasUpdateButton){
				activity.retryButton.setEnabled(false);
			}else{
				activity.retryButton.setEnabled(true);
			}

			// chargeManager results 1 and 7 show the retry toast.
			if(1 == activity.chargeManager.getResult() || 7 == activity.chargeManager.getResult()){
				WebviewActivity.showToast(activity, activity.getString(R.string.retryMsg2));
			}

			// Any chargeResponseCode other than 0 or 1 opens the charge error dialog. Code 7
			// points its detail button at the actual-charge history page and other codes at the
			// charge history page. Resetting the code to 0 afterwards keeps the dialog from
			// reappearing on the next finished page.
			if((0 != WebviewActivity.chargeResponseCode) && (1 != WebviewActivity.chargeResponseCode)){

				if(7 == WebviewActivity.chargeResponseCode){
					activity.chargeDetailUrl = activity.baseUrl + activity.getString(R.string.actualChargeHistoryPage) + activity.queryTail;
				}else{
					activity.chargeDetailUrl = activity.baseUrl + activity.getString(R.string.chargeHistoryPage) + activity.queryTail;
				}

				AlertDialog.Builder errorAlertDialog = new AlertDialog.Builder(activity);
				errorAlertDialog.setTitle("課金エラー");
				errorAlertDialog.setMessage("追加購入できませんでした。\n【 よくある質問 】をご確認の上、お問い合わせ下さい。");
				errorAlertDialog.setCancelable(false);
				errorAlertDialog.setPositiveButton("詳細", new ChargeDetailListener(this));
				errorAlertDialog.setNegativeButton("閉じる", new ChargeErrorCloseListener(this));
				errorAlertDialog.show();
				WebviewActivity.chargeResponseCode = 0;
			}
		}

		// While restoring after a communication error, the WebView stays hidden behind the loading
		// text; otherwise it is shown.
		if(activity.isRestoring){
			activity.progressBar.setVisibility(View.GONE);
			activity.loadingText.setVisibility(View.VISIBLE);
			activity.webView.setVisibility(View.GONE);
		}else{
			activity.progressBar.setVisibility(View.GONE);
			activity.loadingText.setVisibility(View.GONE);
			activity.webView.setVisibility(View.VISIBLE);
		}

		// isLoaded is cleared on every finished page; onReceivedError sets it for connection
		// failures.
		activity.isLoaded = false;

		activity.reloadButton.setEnabled(true);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
		// Connect, timeout and host-lookup errors set isRestoring, which keeps onPageFinished from
		// showing the WebView, and then show the communication error.
		if((errorCode == WebViewClient.ERROR_CONNECT) || (errorCode == WebViewClient.ERROR_TIMEOUT) || (errorCode == WebViewClient.ERROR_HOST_LOOKUP)){
			activity.isRestoring = true;
			activity.isLoaded = true;
			activity.showCommunicationError();
		}else if(errorCode == WebViewClient.ERROR_UNKNOWN){
			// ERROR_UNKNOWN shows a fully transparent dim overlay, which makes TouchBlockListener
			// consume touches. It then goes back, or loads startUrl when there is no history.
			activity.dimView.setBackgroundColor(Color.argb(0, 128, 128, 128));
			activity.dimView.setVisibility(View.VISIBLE);
			activity.isBlocked = true;
			if(activity.webView.canGoBack()){
				activity.webView.goBack();
			}else{
				activity.webView.loadUrl(activity.startUrl);
			}
		}
	}

	public WebviewPageClient(WebviewActivity activity){
		this.activity = activity;
	}
}
