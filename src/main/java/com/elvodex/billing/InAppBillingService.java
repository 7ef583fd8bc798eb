package com.elvodex.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's side of the store's in-app billing service. It binds to the store through the store's
 * bind intent, sends it requests and hands its answers on through {@link ResponseHandler}.
 * Requests made while the bind is under way are sent once the store is connected.
 */
public class InAppBillingService implements ServiceConnection {
	private static final String LOGTAG = "InAppBillingService";

	private Context mContext;
	/** The system accepted the bind, which unbind must undo. */
	private boolean mBound;
	/** The bind has been answered, by the store's service or by no service at all. */
	private boolean mConnected;
	private Messenger mStore;
	private final List<BillingRequest> mPendingRequests = new ArrayList<>();
	private final HashMap<Long, BillingRequest> mSentRequests = new HashMap<>();
	private long mLastRequestId;
	private final Messenger mReplyTo = new Messenger(new Handler(Looper.getMainLooper(), this::handleAnswer));

	/** A request to the store, answered by a response code. */
	abstract static class BillingRequest {
		private final String mMethod;

		BillingRequest(String method) {
			mMethod = method;
		}

		void addParams(Bundle request) {
		}

		abstract void responseCodeReceived(Consts.ResponseCode responseCode);
	}

	static class CheckBillingSupported extends BillingRequest {
		CheckBillingSupported() {
			super(Consts.CHECK_BILLING_SUPPORTED);
		}

		@Override
		void responseCodeReceived(Consts.ResponseCode responseCode) {
			ResponseHandler.checkBillingSupportedResponse(responseCode == Consts.ResponseCode.RESULT_OK);
		}
	}

	public static class RequestPurchase extends BillingRequest {
		public final String mProductId;
		public final String mDeveloperPayload;

		public RequestPurchase(String productId, String developerPayload) {
			super(Consts.REQUEST_PURCHASE);
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}

		@Override
		void addParams(Bundle request) {
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
			request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
		}

		@Override
		void responseCodeReceived(Consts.ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	public static class RestoreTransactions extends BillingRequest {
		public RestoreTransactions() {
			super(Consts.RESTORE_TRANSACTIONS);
		}

		@Override
		void responseCodeReceived(Consts.ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	/** Keeps the context and binds to the store's billing service. */
	public void setContext(Context context) {
		mContext = context;
		Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
		try {
			mBound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			Log.e(LOGTAG, "no permission to bind to the billing service", e);
		}
	}

	public boolean checkBillingSupported() {
		return run(new CheckBillingSupported());
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		return run(new RequestPurchase(productId, developerPayload));
	}

	public boolean restoreTransactions() {
		return run(new RestoreTransactions());
	}

	public void unbind() {
		if (mBound) {
			mContext.unbindService(this);
		}
		mBound = false;
		mStore = null;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mConnected = true;
		// A null service means that no store answers the bind intent: nothing can be sent.
		if (service != null) {
			mStore = new Messenger(service);
			for (BillingRequest request : mPendingRequests) {
				send(request);
			}
		}
		mPendingRequests.clear();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mStore = null;
	}

	/** Sends the request, or keeps it for the store while the bind is under way. */
	private boolean run(BillingRequest request) {
		if (mStore != null) {
			return send(request);
		}
		if (mBound && !mConnected) {
			mPendingRequests.add(request);
			return true;
		}
		return false;
	}

	private boolean send(BillingRequest request) {
		long id = ++mLastRequestId;
		Bundle data = new Bundle();
		data.putString(Consts.BILLING_REQUEST_METHOD, request.mMethod);
		data.putLong(Consts.BILLING_REQUEST_ID, id);
		request.addParams(data);
		Message message = Message.obtain();
		message.setData(data);
		message.replyTo = mReplyTo;
		mSentRequests.put(id, request);
		try {
			mStore.send(message);
			return true;
		} catch (RemoteException e) {
			Log.e(LOGTAG, "the billing service is gone", e);
			mSentRequests.remove(id);
			mStore = null;
			return false;
		}
	}

	private boolean handleAnswer(Message message) {
		Bundle answer = message.getData();
		String kind = answer.getString(Consts.BILLING_ANSWER);
		if (Consts.ANSWER_RESPONSE_CODE.equals(kind)) {
			BillingRequest request = mSentRequests.remove(answer.getLong(Consts.BILLING_REQUEST_ID));
			if (request != null) {
				request.responseCodeReceived(Consts.ResponseCode.values()[answer.getInt(Consts.RESPONSE_CODE)]);
			}
		} else if (Consts.ANSWER_PURCHASE_STATE_CHANGED.equals(kind)) {
			ResponseHandler.purchaseResponse(mContext,
					Consts.PurchaseState.values()[answer.getInt(Consts.PURCHASE_STATE)],
					answer.getString(Consts.PRODUCT_ID), answer.getString(Consts.ORDER_ID),
					answer.getLong(Consts.PURCHASE_TIME), answer.getString(Consts.DEVELOPER_PAYLOAD));
		}
		return true;
	}
}
