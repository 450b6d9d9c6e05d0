/*
 * Connects to the store's in-app billing service (API version 3) and keeps a Registry of owned
 * purchases and premium product details. start binds the service and registers for the store's
 * purchases-changed broadcast. Both the connection callback and that broadcast run queryRegistry,
 * which builds a fresh Registry; it replaces the current one only when the query completes. Each
 * service call goes through connected, which fails while unbound, and check, which turns a
 * non-zero RESPONSE_CODE into an ApiException. Remote and JSON errors are reported under
 * BILLING_UNAVAILABLE.
 */
package com.obbetix.log.sync;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.obbetix.log.BillingConfig;
import com.obbetix.log.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The app's side of the store's billing service (API 3): it keeps the owned purchases and the
 * premium product's details in a Registry, asks again whenever the service announces changed
 * purchases, and starts a purchase.
 */
public class BillingHelper implements ServiceConnection, NetworkChangeReceiver.NetworkChangeListener {
    private static final String TAG = "BillingHelper";
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * This code is also used for local failures: service not bound, remote call failed, or
     * unreadable JSON.
     */
    private static final int BILLING_UNAVAILABLE = 3;

    private final Context context;
    private IInAppBillingService service;

    // Empty until the service has answered: nothing is owned.
    private Registry registry = new Registry();

    public BillingHelper(Context context) {
        this.context = context;
    }

    public void start() {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // Binding is asynchronous; service stays null, and every call fails in connected, until
        // onServiceConnected runs.
        context.bindService(intent, this, Context.BIND_AUTO_CREATE);

        // The store sends this broadcast from its own process.
        IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        NetworkChangeReceiver receiver = new NetworkChangeReceiver(this);
        // From API 33 registerReceiver takes an export flag, and the exported form lets the
        // broadcast in.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public Registry getRegistry() {
        return registry;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = IInAppBillingService.Stub.asInterface(binder);
        // Fills the registry as soon as the binder is available, without waiting for a broadcast.
        receivedBroadcast();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    /**
     * Purchases changed: the registry is filled again from the service.
     */
    @Override
    public void receivedBroadcast() {
        try {
            // On failure the previous registry stays in place and only a warning is logged.
            registry = queryRegistry();
        } catch (ApiException e) {
            Log.w(TAG, e.getMessage());
        }
    }

    private Registry queryRegistry() throws ApiException {
        Registry result = new Registry();
        try {
            // check runs before the list is read, so a failed response never reaches the loop; a
            // null continuation token asks for the first page of purchases.
            Bundle owned = check(connected().getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null));
            for (String id : owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST")) {
                result.addRecord(new Purchase(id, ITEM_TYPE_INAPP));
            }

            ArrayList<String> ids = new ArrayList<>();
            // Only the premium product's details are requested.
            ids.add(BillingConfig.premiumAccount);
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST", ids);
            Bundle details = check(connected().getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query));
            for (String json : details.getStringArrayList("DETAILS_LIST")) {
                result.addSection(new Section(new JSONObject(json).getString("productId")));
            }
        } catch (RemoteException | JSONException e) {
            throw new ApiException(BILLING_UNAVAILABLE, message(BILLING_UNAVAILABLE), e);
        }
        return result;
    }

    /**
     * Starts buying the premium product; the store's screen answers to the fragment's onActivityResult.
     */
    public void buyPremium(Fragment fragment, int requestCode) throws ApiException {
        try {
            // The empty string is the developer payload; a non-zero response code throws before
            // BUY_INTENT is read.
            Bundle answer = check(connected().getBuyIntent(API_VERSION, context.getPackageName(),
                    BillingConfig.premiumAccount, ITEM_TYPE_INAPP, ""));
            PendingIntent buyIntent = answer.getParcelable("BUY_INTENT");
            fragment.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0, null);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            throw new ApiException(BILLING_UNAVAILABLE, message(BILLING_UNAVAILABLE), e);
        }
    }

    private IInAppBillingService connected() throws ApiException {
        if (service == null) {
            throw new ApiException(BILLING_UNAVAILABLE, message(BILLING_UNAVAILABLE));
        }
        return service;
    }

    /**
     * A response code other than 0 (OK) becomes an ApiException.
     */
    private Bundle check(Bundle answer) throws ApiException {
        // Bundle.getInt returns 0 for a missing key, so an answer without RESPONSE_CODE counts as
        // OK.
        int code = answer.getInt("RESPONSE_CODE");
        if (code != 0) {
            throw new ApiException(code, message(code));
        }
        return answer;
    }

    private String message(int code) {
        return context.getString(R.string.premium_error, code);
    }
}
