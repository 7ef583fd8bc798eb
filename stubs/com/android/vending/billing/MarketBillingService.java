/*
 * STAND-IN for the store's in-app billing service, which can't be had here. The app reaches it
 * as it would the real one, by binding to Consts.MARKET_BILLING_SERVICE_ACTION; under Robolectric
 * the host (a test or the start run) registers this service as the one answering that intent.
 * It answers: billing supported; a purchase request unpaid (user cancelled) and nothing to
 * restore, until a test's own call records a product as bought. After that a purchase request or
 * a restore reports it PURCHASED, and a test's refund reports it REFUNDED.
 */
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.elvodex.billing.Consts;
import com.elvodex.billing.Consts.PurchaseState;
import com.elvodex.billing.Consts.ResponseCode;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class MarketBillingService extends Service {
	private final Map<String, PurchaseState> items = new LinkedHashMap<>();
	private final Set<Messenger> clients = new LinkedHashSet<>();
	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), this::handleRequest));
	private int orders;

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	/** Records productId as bought; only a test's own call does this. */
	public void recordPurchase(String productId) {
		items.put(productId, PurchaseState.PURCHASED);
	}

	/** Refunds productId and tells every app that has asked this store anything. */
	public void refund(String productId) {
		items.put(productId, PurchaseState.REFUNDED);
		for (Messenger client : clients) {
			sendState(client, productId, PurchaseState.REFUNDED, null);
		}
	}

	private boolean handleRequest(Message message) {
		Bundle request = message.getData();
		Messenger client = message.replyTo;
		clients.add(client);
		String method = request.getString(Consts.BILLING_REQUEST_METHOD);
		String productId = request.getString(Consts.BILLING_REQUEST_ITEM_ID);
		boolean bought = items.get(productId) == PurchaseState.PURCHASED;
		ResponseCode code = Consts.REQUEST_PURCHASE.equals(method) && !bought
				? ResponseCode.RESULT_USER_CANCELED : ResponseCode.RESULT_OK;

		Bundle answer = new Bundle();
		answer.putString(Consts.BILLING_ANSWER, Consts.ANSWER_RESPONSE_CODE);
		answer.putLong(Consts.BILLING_REQUEST_ID, request.getLong(Consts.BILLING_REQUEST_ID));
		answer.putInt(Consts.RESPONSE_CODE, code.ordinal());
		send(client, answer);

		if (Consts.REQUEST_PURCHASE.equals(method) && bought) {
			sendState(client, productId, PurchaseState.PURCHASED,
					request.getString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD));
		} else if (Consts.RESTORE_TRANSACTIONS.equals(method)) {
			for (Map.Entry<String, PurchaseState> item : items.entrySet()) {
				sendState(client, item.getKey(), item.getValue(), null);
			}
		}
		return true;
	}

	private void sendState(Messenger client, String productId, PurchaseState state, String developerPayload) {
		Bundle answer = new Bundle();
		answer.putString(Consts.BILLING_ANSWER, Consts.ANSWER_PURCHASE_STATE_CHANGED);
		answer.putInt(Consts.PURCHASE_STATE, state.ordinal());
		answer.putString(Consts.PRODUCT_ID, productId);
		answer.putString(Consts.ORDER_ID, "order-" + (++orders));
		answer.putLong(Consts.PURCHASE_TIME, System.currentTimeMillis());
		answer.putString(Consts.DEVELOPER_PAYLOAD, developerPayload);
		send(client, answer);
	}

	private void send(Messenger client, Bundle answer) {
		Message message = Message.obtain();
		message.setData(answer);
		try {
			client.send(message);
		} catch (RemoteException e) {
			clients.remove(client);
		}
	}
}
