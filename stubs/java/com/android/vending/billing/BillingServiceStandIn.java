/*
 * Stand-in for Google Play's In-app Billing v3 service (the Play Store app answering the intent
 * action "com.android.vending.billing.InAppBillingService.BIND"), because Google Play can't be
 * had here. A billing service is not rebuilt: this one sells nothing and always answers UNPAID,
 * with the response codes and bundle keys of the public v3 contract:
 * - isBillingSupported: OK for API 3+ and the types "inapp"/"subs", else BILLING_UNAVAILABLE;
 * - getSkuDetails: OK with an empty DETAILS_LIST (no product is known);
 * - getBuyIntent: OK with a BUY_INTENT that opens BillingStoreStandInActivity, which can't sell
 *   and returns RESULT_CANCELED with RESPONSE_CODE ITEM_UNAVAILABLE;
 * - getPurchases: OK with empty purchase lists (nothing owned);
 * - consumePurchase: ITEM_NOT_OWNED.
 * There is no switch to "paid": a test that needs a purchase binds its own
 * IInAppBillingService.Stub (e.g. Robolectric's setComponentNameAndServiceForBindServiceForIntent).
 * Manifest: <service android:name="com.android.vending.billing.BillingServiceStandIn"
 *   android:exported="false"><intent-filter><action
 *   android:name="com.android.vending.billing.InAppBillingService.BIND" /></intent-filter></service>
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

public class BillingServiceStandIn extends Service {

	// Response codes of the public v3 contract.
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	static final String RESPONSE_CODE = "RESPONSE_CODE";

	private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			if (apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type))) {
				return BILLING_RESPONSE_RESULT_OK;
			}
			return BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			Bundle b = new Bundle();
			b.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
			b.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
			return b;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
				String developerPayload) {
			Intent loja = new Intent(BillingServiceStandIn.this, BillingStoreStandInActivity.class);
			loja.putExtra(BillingStoreStandInActivity.EXTRA_SKU, sku);
			int flags = PendingIntent.FLAG_UPDATE_CURRENT;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				flags |= PendingIntent.FLAG_IMMUTABLE;
			}
			Bundle b = new Bundle();
			b.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
			b.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingServiceStandIn.this, 0, loja, flags));
			return b;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Bundle b = new Bundle();
			b.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
			b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
			b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
			b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
			return b;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
