/*
 * Gives fixed answers to billing calls and keeps no state between calls.
 */
package com.calmerix.stubs;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the Play Store's billing service (the real IInAppBillingService interface): it answers as
 * the store does for a user who has paid nothing and never completes a payment. In-app items are
 * supported, the requested SKUs it sells are listed with their prices, nothing is owned, every buy is
 * cancelled by the user and consuming finds no item.
 */
public class PlayStoreStandIn extends IInAppBillingService.Stub {

	static final int RESULT_OK = 0;
	static final int RESULT_USER_CANCELED = 1;
	static final int RESULT_BILLING_UNAVAILABLE = 3;
	static final int RESULT_DEVELOPER_ERROR = 5;
	static final int RESULT_ITEM_NOT_OWNED = 8;

	/** The in-app items on sale (the API's coin packs) and their prices in micros (EUR). */
	private static final Map<String, Long> PRICES = new HashMap<String, Long>();

	static {
		PRICES.put("coins_500", 990000L);
		PRICES.put("coins_1200", 1990000L);
		PRICES.put("coins_3500", 4990000L);
	}

	/**
	 * Only "inapp" at API 3 or higher counts as supported; the store also supports "subs", which
	 * here gets BILLING_UNAVAILABLE.
	 */
	private static boolean supports(int apiVersion, String type) {
		return apiVersion >= 3 && "inapp".equals(type);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return supports(apiVersion, type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
		return isBillingSupported(apiVersion, packageName, type);
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		List<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
		if (!supports(apiVersion, type) || skus == null) {
			return response(RESULT_DEVELOPER_ERROR);
		}
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skus) {
			Long micros = PRICES.get(sku);
			if (micros == null) {
				continue; // not on sale: left out, as the store does
			}
			try {
				details.add(new JSONObject()
						.put("productId", sku)
						.put("type", type)
						.put("price", String.format(Locale.US, "€%.2f", micros / 1e6))
						.put("price_amount_micros", micros)
						.put("price_currency_code", "EUR")
						.put("title", sku)
						.put("description", sku)
						.toString());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		Bundle bundle = response(RESULT_OK);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		// The store answers a valid request with RESPONSE_CODE 0 and a BUY_INTENT, and a cancel
		// comes later in the purchase activity's result; here the bundle already says
		// USER_CANCELED and has no intent.
		return response(supports(apiVersion, type) ? RESULT_USER_CANCELED : RESULT_BILLING_UNAVAILABLE);
	}

	@Override
	public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
		return getBuyIntent(apiVersion, packageName, newSku, type, developerPayload);
	}

	@Override
	public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
		return getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		if (!supports(apiVersion, type)) {
			return response(RESULT_BILLING_UNAVAILABLE);
		}
		Bundle bundle = response(RESULT_OK);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return bundle;
	}

	@Override
	public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
		return getPurchases(apiVersion, packageName, type, continuationToken);
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		// The purchase token is ignored.
		return RESULT_ITEM_NOT_OWNED;
	}

	@Override
	public int stub(int apiVersion, String packageName, String type) {
		return isBillingSupported(apiVersion, packageName, type);
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}
}
