/*
 * Drives a single in-app purchase. onResume shows a spinner, schedules a 10-second TimeoutTask and
 * starts IabHelper setup, unless purchaseHandled or resultReceived is already true. finishPurchase
 * reads any purchase the helper already has and copies its data into ChargeManager, or cancels
 * when WebviewActivity reports a purchase in progress, or starts a PurchaseSession; it then
 * launches the purchase flow with request code 0x01. onActivityResult handles that request code by
 * storing the response code and purchase extras in ChargeManager and finishing with RESULT_OK.
 * State is shared with WebviewActivity through its static fields.
 */
package com.renralia.joshige.gssp2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import java.util.Timer;

import org.json.JSONException;

import com.renralia.joshige.gssp2.charge.ChargeManager;
import com.renralia.joshige.gssp2.charge.IabHelper;
import com.renralia.joshige.gssp2.charge.InventoryListener;
import com.renralia.joshige.gssp2.charge.PurchaseItem;
import com.renralia.joshige.gssp2.charge.PurchaseListener;
import com.renralia.joshige.gssp2.charge.PurchaseSession;

public class ChargeActivity extends Activity {

    /**
     * Static, so it outlives the activity. It is seeded from ChargeManager in onCreate and
     * overwritten by each 0x01 result.
     */
    public static int responseCode = 0;

    /**
     * onResume starts a purchase only while this flag and resultReceived are both false; onCreate
     * resets both.
     */
    boolean purchaseHandled;
    /**
     * Set once the 0x01 result arrives, so a resume that follows the purchase UI does not start a
     * second setup.
     */
    private boolean resultReceived;
    ProgressDialog progressDialog;
    /**
     * java.util.Timer accepts a given TimerTask only once; scheduling the same task a second time
     * throws IllegalStateException.
     */
    TimeoutTask timeoutTask = new TimeoutTask(this);
    Timer timeoutTimer = new Timer();
    ChargeManager chargeManager;
    PurchaseSession purchaseSession;

    private PurchaseListener purchaseListener = new PurchaseActivityListener(this);
    private InventoryListener inventoryListener = new InventoryActivityListener(this);

    IabHelper iabHelper;

    /**
     * The remaining setup continues in SetupFinishedListener, which receives this activity.
     */
    private void startPurchase() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("処理中・・・");
        progressDialog.show();
        // The timeout fires 10000 ms (10 s) after scheduling.
        timeoutTimer.schedule(timeoutTask, 10000);
        iabHelper = new IabHelper(this);
        iabHelper.logDebug("new IabHelper");
        iabHelper.startSetup(new SetupFinishedListener(this));
    }

    /**
     * Nulling the field after dispose makes later calls to this method no-ops.
     */
    private void disposeHelper() {
        if (iabHelper != null) {
            iabHelper.dispose();
        }
        iabHelper = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.charge_activity);
        String appName = getString(R.string.premium_app).equals("1") ? getString(R.string.app_name1)
                : getString(R.string.app_name2);
        String storeName = getString(R.string.premium_app).equals("1") ? getString(R.string.app_name3)
                : getString(R.string.app_name4);
        this.purchaseHandled = false;
        this.resultReceived = false;

        chargeManager = new ChargeManager(this, storeName, getString(R.string.free_app),
                getString(R.string.ad_userid));
                
        purchaseSession = new PurchaseSession(this, appName, storeName,
                getString(R.string.free_app), getString(R.string.ad_userid));

        responseCode = chargeManager.getResponseCode();
    }

    /**
     * Dereferences iabHelper, so it must only run after startPurchase has created the helper.
     */
    protected void finishPurchase() {
        PurchaseItem purchaseItem = iabHelper.getPurchase(chargeManager.getProductId());
        if (purchaseItem != null) {
            // Empty purchase data leaves the stored response code as it was; non-empty data resets
            // it to 0 and persists that.
            if (!purchaseItem.getPurchaseData().equalsIgnoreCase("")) {
                chargeManager.setResponseCode(0);
                chargeManager.saveResponseCode();
            }

            // Action 2 with type "inapp" matches what onActivityResult records for a completed
            // flow.
            chargeManager.setAction(2);
            chargeManager.setItemType("inapp");
            chargeManager.setPurchaseData(purchaseItem.getPurchaseData());
            chargeManager.setSignature(purchaseItem.getSignature());
            chargeManager.saveState();
            setResult(RESULT_OK, null);
            finish();

        } else {

            // A purchase already in progress is cancelled. The cancel toast appears only when
            // confirmOnResume is set and the stored code is 0; the flag, the request URL and the
            // action (0) are then cleared.
            if (WebviewActivity.purchaseInProgress) {
                if (WebviewActivity.confirmOnResume) {
                    if (chargeManager.getResponseCode() == 0) {
                        Toast toast = Toast.makeText(getApplicationContext(), "処理がキャンセルされました。",
                                Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }

                WebviewActivity.purchaseInProgress = false;
                chargeManager.saveRequestUrl("");
                chargeManager.setAction(0);
                chargeManager.saveState();
                setResult(RESULT_CANCELED, null);
                finish();
                return;
            }
            
            purchaseSession.startSession();
        }

        // Set before the purchase UI opens, so a later pass through the in-progress branch can
        // show the cancel toast.
        WebviewActivity.confirmOnResume = true;
        // Request code 0x01 must match the check in onActivityResult, or the result is ignored.
        iabHelper.launchPurchaseFlow(this, chargeManager.getProductId(), "inapp", 0x01, purchaseListener,
                chargeManager.getChargeInfoId());
    }

    /**
     * Rebuilds the purchase from the saved data and signature and parses its JSON before handing
     * it to consume with inventoryListener.
     */
    protected void queryInventory() {
        PurchaseItem purchaseItem = null;
        try {
            purchaseItem = new PurchaseItem("inapp", chargeManager.getPurchaseData(),
                    chargeManager.getSignature());
            purchaseItem.parseJson();

        } catch (JSONException e) {

            setResult(RESULT_CANCELED, null);
            finish();
        }
        iabHelper.consume(purchaseItem, inventoryListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent responseIntent) {
        super.onActivityResult(requestCode, resultCode, responseIntent);

        // Results for any other request code are passed to the superclass only.
        if (0x01 == requestCode) {
            // A missing RESPONSE_CODE extra reads as 0. The code is kept in three places: the
            // static field, the ChargeManager, and WebviewActivity.chargeResponseCode.
            responseCode = responseIntent.getIntExtra("RESPONSE_CODE", 0);
            chargeManager.setResponseCode(responseCode);
            chargeManager.saveResponseCode();
            WebviewActivity.chargeResponseCode = responseCode;
            resultReceived = true;
            chargeManager.setAction(2);
            // getStringExtra returns null for an absent extra, and such nulls are stored in
            // ChargeManager as they are.
            chargeManager.setItemType(responseIntent.getStringExtra("inapp"));
            chargeManager.setPurchaseData(responseIntent.getStringExtra("INAPP_PURCHASE_DATA"));
            chargeManager.setSignature(responseIntent.getStringExtra("INAPP_DATA_SIGNATURE"));

            chargeManager.saveState();
            setResult(RESULT_OK, null);
            finish();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposeHelper();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!purchaseHandled && !resultReceived) {
            startPurchase();
        }
        // Cleared on every resume.
        WebviewActivity.firstResume = false;
    }

}
