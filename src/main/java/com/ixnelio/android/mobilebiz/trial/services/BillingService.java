/*
 * Service that talks to the Market in-app billing service and acts on intents sent to it. onStart
 * dispatches by action: confirming notifications, requesting purchase information, parsing and
 * storing signed purchase-state changes, or logging and clearing the response for a request id.
 * Static fields hold the bound binder and the queues of PurchaseRequest objects, shared by every
 * instance. onServiceConnected removes already-sent requests from the head of pendingRequests and,
 * once the queue is empty, stops the service with the highest start id it saw.
 */
package com.ixnelio.android.mobilebiz.trial.services;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class BillingService extends Service implements ServiceConnection {

    /**
     * Null until onServiceConnected runs, and set back to null after a disconnect.
     */
    static IMarketBillingService billingService;

    static LinkedList<PurchaseRequest> pendingRequests = new LinkedList<PurchaseRequest>();

    /**
     * Maps Market request ids to their requests; a RESPONSE_CODE intent removes the entry for its
     * id whether or not a request was found.
     */
    static HashMap<Long, PurchaseRequest> pendingByRequestId = new HashMap<Long, PurchaseRequest>();

    private void handlePurchaseState(int startId, String signedData, String signature) {
        // A null result means nothing is recorded and nothing is confirmed.
        ArrayList<PurchaseData> purchases = SignedDataParser.parse(signedData, signature);
        if (purchases == null) {
            return;
        }

        ArrayList<String> notificationIds = new ArrayList<String>();

        for (PurchaseData data : purchases) {

            // Only purchases that carry a notification id are confirmed, all in one call after
            // every purchase has been recorded.
            if (data.notificationId != null) {
                notificationIds.add(data.notificationId);
            }

            PurchaseStore.record(this, data.orderId, data.productId, data.purchaseTime, data.purchaseState, data.developerPayload);
        }

        if (!notificationIds.isEmpty()) {
            confirmNotifications(startId, notificationIds.toArray(new String[0]));
        }
    }

    private boolean confirmNotifications(int startId, String[] notificationIds) {
        NotificationConfirmer confirmer = new NotificationConfirmer(this, startId, notificationIds);
        return confirmer.execute();
    }

    final boolean bindMarketService() {
        try {
            Log.i("BillingService", "binding to Market billing service");
            // BIND_AUTO_CREATE starts the Market service if needed; true only means the bind was
            // accepted, and the binder arrives later in onServiceConnected.
            boolean bindResult = bindService(new Intent("com.android.vending.billing.MarketBillingService.BIND"), this, Context.BIND_AUTO_CREATE);
            if (bindResult) return true;
            else {
                Log.e("BillingService", "Could not bind to service.");
            }
        } catch (SecurityException e) {
            Log.e("BillingService", "Security exception: " + e);
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d("BillingService", "Billing service connected");
        billingService = IMarketBillingService.Stub.asInterface(service);

        // Example: the queue holds sent requests with start ids 3 and 5, then nothing; both are
        // removed and stopSelf(5) runs. stopSelf with an id stops the service only if that id is
        // the latest start, so newer starts keep it running.
        int maxStartId = -1;
        while (true) {
            PurchaseRequest pr = pendingRequests.peek();
            if (pr == null) {
                if (maxStartId >= 0) {
                    Log.i("BillingService", "stopping service, startId: " + maxStartId);
                    stopSelf(maxStartId);
                }
                return;
            }

            // An unsent request at the head stops the draining and triggers another bind; the
            // request stays queued.
            if (!pr.wasSent()) {
                if (!bindMarketService()) {
                    return;
                }
                break;
            }

            pendingRequests.remove();

            if (maxStartId < pr.getStartId()) {
                maxStartId = pr.getStartId();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.w("BillingService", "Billing service disconnected");
        billingService = null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        String action = intent.getAction();
        Log.i("BillingService", new StringBuilder().append("handleCommand() action: ").append(action).toString());
        if ("com.ixnelio.mobilebiz.qb.CONFIRM_NOTIFICATION".equals(action)) {
            String[] notifyIds = intent.getStringArrayExtra("notification_id");
            confirmNotifications(startId, notifyIds);
        } else if ("com.ixnelio.mobilebiz.qb.GET_PURCHASE_INFORMATION".equals(action)) {
            String notifyId = intent.getStringExtra("notification_id");
            new PurchaseInfoRequest(this, startId, new String[]{notifyId}).execute();
        } else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
            String signedData = intent.getStringExtra("inapp_signed_data");
            String signature = intent.getStringExtra("inapp_signature");
            handlePurchaseState(startId, signedData, signature);
        } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
            long requestId = intent.getLongExtra("request_id", -1L);
            // A missing response_code extra is passed to fromCode as the ordinal of RESULT_ERROR.
            int responseCodeIndex = intent.getIntExtra("response_code", ResponseCode.RESULT_ERROR.ordinal());
            ResponseCode responseCode = ResponseCode.fromCode(responseCodeIndex);
            PurchaseRequest request = pendingByRequestId.get(Long.valueOf(requestId));
            if (request != null) {
                Log.d("BillingService", new StringBuilder().append(request.getClass().getSimpleName()).append(": ").append(responseCode).toString());
            }
            pendingByRequestId.remove(Long.valueOf(requestId));
        }
    }
}
