package com.elvodex.billing;

import android.content.Context;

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
		PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(() -> observer.onBillingSupported(supported));
		}
	}

	public static void responseCodeReceived(InAppBillingService.RequestPurchase request,
			Consts.ResponseCode responseCode) {
		PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(() -> observer.onRequestPurchaseResponse(request, responseCode));
		}
	}

	public static void responseCodeReceived(InAppBillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode) {
		PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(() -> observer.onRestoreTransactionsResponse(request, responseCode));
		}
	}

	public static void purchaseResponse(Context context, Consts.PurchaseState purchaseState, String productId,
			String orderId, long purchaseTime, String developerPayload) {
		InAppUtils.updateInAppPrefs(context, purchaseState, productId, orderId, purchaseTime, developerPayload);
		PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(() -> observer.onPurchaseStateChange(purchaseState, productId, 1, purchaseTime,
					developerPayload));
		}
	}
}
