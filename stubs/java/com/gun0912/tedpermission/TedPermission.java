/*
 * Stand-in for com.gun0912.tedpermission.TedPermission (TedPermission 1.0.x), because that
 * library is not served here. It does the library's work with the platform: each permission is
 * checked with ContextCompat.checkSelfPermission; when all are granted the listener hears
 * onPermissionGranted at once, otherwise the missing ones are asked for through
 * TedPermissionActivity, which answers the listener with the user's choice.
 * Only the members the app calls.
 */
package com.gun0912.tedpermission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;

public class TedPermission {

	/** Listeners waiting for TedPermissionActivity, by request id. */
	private static final SparseArray<PermissionListener> pendentes = new SparseArray<PermissionListener>();

	private static int proximoId = 1;

	private final Context context;

	private PermissionListener listener;

	private String[] permissions;

	private String deniedMessage;

	public TedPermission(Context context) {
		this.context = context;
	}

	public TedPermission setPermissionListener(PermissionListener listener) {
		this.listener = listener;
		return this;
	}

	public TedPermission setPermissions(String... permissions) {
		this.permissions = permissions;
		return this;
	}

	public TedPermission setDeniedMessage(int stringRes) {
		this.deniedMessage = context.getString(stringRes);
		return this;
	}

	public void check() {
		ArrayList<String> faltando = new ArrayList<String>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				faltando.add(permission);
			}
		}

		if (faltando.isEmpty()) {
			listener.onPermissionGranted();
			return;
		}

		int id;
		synchronized (pendentes) {
			id = proximoId++;
			pendentes.put(id, listener);
		}

		Intent intent = new Intent(context, TedPermissionActivity.class);
		intent.putExtra(TedPermissionActivity.EXTRA_PERMISSIONS, faltando.toArray(new String[faltando.size()]));
		intent.putExtra(TedPermissionActivity.EXTRA_DENIED_MESSAGE, deniedMessage);
		intent.putExtra(TedPermissionActivity.EXTRA_REQUEST_ID, id);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Takes the listener of a request out of the waiting list (null if already answered). */
	static PermissionListener retirarListener(int id) {
		synchronized (pendentes) {
			PermissionListener l = pendentes.get(id);
			pendentes.remove(id);
			return l;
		}
	}
}
