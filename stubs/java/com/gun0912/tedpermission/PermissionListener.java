/*
 * Stand-in for com.gun0912.tedpermission.PermissionListener (TedPermission 1.0.x), because that
 * library is not served here. Same callback shape as the 1.0.x API the app is written against.
 */
package com.gun0912.tedpermission;

import java.util.ArrayList;

public interface PermissionListener {

	void onPermissionGranted();

	void onPermissionDenied(ArrayList<String> deniedPermissions);
}
