/*
 * Stand-in for Google Play's purchase screen (what BUY_INTENT opens), because Google Play can't
 * be had here. It sells nothing: it says so, and on "Fechar" or Back it returns RESULT_CANCELED
 * with RESPONSE_CODE = ITEM_UNAVAILABLE (4) and no purchase data, as the public v3 contract
 * defines for an item that can't be bought. Its view is built in code (no resources).
 * Manifest: <activity android:name="com.android.vending.billing.BillingStoreStandInActivity"
 *   android:theme="@android:style/Theme.Dialog" android:exported="false" />
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BillingStoreStandInActivity extends Activity {

	static final String EXTRA_SKU = "sku";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);

		TextView mensagem = new TextView(this);
		String sku = getIntent().getStringExtra(EXTRA_SKU);
		mensagem.setText("Item indisponível para compra" + (sku != null ? ": " + sku : "") + ".");
		layout.addView(mensagem);

		Button fechar = new Button(this);
		fechar.setText("Fechar");
		fechar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(fechar);

		setContentView(layout);

		Intent resposta = new Intent();
		resposta.putExtra(BillingServiceStandIn.RESPONSE_CODE, BillingServiceStandIn.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE);
		setResult(RESULT_CANCELED, resposta);
	}
}
