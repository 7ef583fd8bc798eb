package com.elvodex.billing;

/**
 * The codes and names of the in-app billing protocol spoken with the store's billing service.
 * Response codes and purchase states travel as their ordinal.
 */
public class Consts {

	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR
	}

	public enum PurchaseState {
		PURCHASED,
		CANCELED,
		REFUNDED
	}

	/** The intent that binds to the store's billing service. */
	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	public static final String MARKET_PACKAGE = "com.android.vending";

	/** Requests: the data of a Message sent to the store, whose replyTo receives the answers. */
	public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
	public static final String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
	public static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";
	public static final String RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";
	public static final String BILLING_REQUEST_ID = "REQUEST_ID";
	public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
	public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";

	/** Answers: a response code for each request (with its REQUEST_ID) and purchase state changes. */
	public static final String BILLING_ANSWER = "ANSWER";
	public static final String ANSWER_RESPONSE_CODE = "RESPONSE_CODE";
	public static final String ANSWER_PURCHASE_STATE_CHANGED = "PURCHASE_STATE_CHANGED";
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String PURCHASE_STATE = "purchaseState";
	public static final String PRODUCT_ID = "productId";
	public static final String ORDER_ID = "orderId";
	public static final String PURCHASE_TIME = "purchaseTime";
	public static final String DEVELOPER_PAYLOAD = "developerPayload";
}
