package com.elvodex.billing;

import android.content.Context;

import java.util.function.Consumer;

/**
 * Hands the store's answers on to the registered {@link PurchaseObserver}. Purchase state changes
 * are stored first, so the observer already sees them in {@link InAppUtils}.
 */
public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	public static void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static void unregister(PurchaseObserver observer) {
		sPurchaseObserver = null;
	}

	public static void checkBillingSupportedResponse(boolean supported) {
		tell(observer -> observer.onBillingSupported(supported));
	}

	public static void responseCodeReceived(InAppBillingService.RequestPurchase request,
			Consts.ResponseCode responseCode) {
		tell(observer -> observer.onRequestPurchaseResponse(request, responseCode));
	}

	public static void responseCodeReceived(InAppBillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode) {
		tell(observer -> observer.onRestoreTransactionsResponse(request, responseCode));
	}

	public static void purchaseResponse(Context context, Consts.PurchaseState purchaseState, String productId,
			String orderId, long purchaseTime, String developerPayload) {
		InAppUtils.updateInAppPrefs(context, purchaseState, productId, orderId, purchaseTime, developerPayload);
		tell(observer -> observer.onPurchaseStateChange(purchaseState, productId, 1, purchaseTime, developerPayload));
	}

	/** Posts the callback to the registered observer's handler, if one is registered. */
	private static void tell(Consumer<PurchaseObserver> callback) {
		PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(() -> callback.accept(observer));
		}
	}
}
