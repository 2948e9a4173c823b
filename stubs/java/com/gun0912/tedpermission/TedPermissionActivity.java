/*
 * Stand-in for com.gun0912.tedpermission.TedPermissionActivity, the small transparent activity of
 * TedPermission 1.0.x, because that library is not served here. It asks the platform for the
 * missing permissions (Activity.requestPermissions; before API 23 the install-time state is the
 * answer, as ActivityCompat does) and answers the waiting
 * PermissionListener with the result; on a denial the denied message, if any, is shown first.
 * No layout: nothing is drawn but the platform's permission prompt and the denial dialog.
 * Manifest: <activity android:name="com.gun0912.tedpermission.TedPermissionActivity"
 *   android:theme="@android:style/Theme.Translucent.NoTitleBar" android:exported="false"
 *   android:configChanges="orientation|screenSize|keyboardHidden" />
 */
package com.gun0912.tedpermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class TedPermissionActivity extends Activity {

	static final String EXTRA_PERMISSIONS = "permissions";

	static final String EXTRA_DENIED_MESSAGE = "denied_message";

	static final String EXTRA_REQUEST_ID = "request_id";

	private static final int REQ_PERMISSION = 10;

	private int requestId;

	private String deniedMessage;

	private boolean respondido;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);

		requestId = getIntent().getIntExtra(EXTRA_REQUEST_ID, 0);
		deniedMessage = getIntent().getStringExtra(EXTRA_DENIED_MESSAGE);
		String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);

		if (permissions == null || permissions.length == 0) {
			responder(new ArrayList<String>());
			return;
		}
		// Recreated while the platform prompt is up: its result comes to this instance.
		if (savedInstanceState == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				requestPermissions(permissions, REQ_PERMISSION);
			} else {
				int[] resultados = new int[permissions.length];
				for (int i = 0; i < permissions.length; i++) {
					resultados[i] = checkPermission(permissions[i], Process.myPid(), Process.myUid());
				}
				onRequestPermissionsResult(REQ_PERMISSION, permissions, resultados);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQ_PERMISSION) {
			return;
		}
		final ArrayList<String> negadas = new ArrayList<String>();
		for (int i = 0; i < permissions.length; i++) {
			if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				negadas.add(permissions[i]);
			}
		}
		// An interrupted prompt gives empty arrays: the request counts as denied.
		if (permissions.length == 0) {
			negadas.addAll(Arrays.asList(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS)));
		}

		if (negadas.isEmpty() || TextUtils.isEmpty(deniedMessage)) {
			responder(negadas);
			return;
		}

		new AlertDialog.Builder(this)
				.setMessage(deniedMessage)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						responder(negadas);
					}
				})
				.show();
	}

	private void responder(ArrayList<String> negadas) {
		if (respondido) {
			return;
		}
		respondido = true;
		finish();
		overridePendingTransition(0, 0);
		PermissionListener listener = TedPermission.retirarListener(requestId);
		if (listener == null) {
			return;
		}
		if (negadas.isEmpty()) {
			listener.onPermissionGranted();
		} else {
			listener.onPermissionDenied(negadas);
		}
	}
}
