/*
 * Stand-in for com.android.vending.billing.IInAppBillingService, the Java interface that the
 * AIDL compiler makes from Google Play's public In-app Billing v3 IInAppBillingService.aidl,
 * because that .aidl file is not in the first commit and no AIDL step runs here.
 * Same shape and transaction order as the public v3 AIDL, with the five v3 methods the billing
 * helper uses. What answers it here is BillingServiceStandIn (always unpaid).
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Declares only the five calls the billing helper uses, with transaction codes
 * FIRST_CALL_TRANSACTION + 0 to + 4 in declaration order, unlike Google Play's later published
 * interface, which declares further calls after these. Stub.onTransact handles only
 * INTERFACE_TRANSACTION and those five codes and passes any other code to Binder.onTransact, which
 * returns false for an unknown call code. A client that sends one of the further calls therefore
 * gets no answer from a binder built on this Stub.
 */
public interface IInAppBillingService extends IInterface {

	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
			throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	public static abstract class Stub extends Binder implements IInAppBillingService {

		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		static final int TRANSACTION_isBillingSupported = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_getSkuDetails = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getBuyIntent = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_getPurchases = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_consumePurchase = IBinder.FIRST_CALL_TRANSACTION + 4;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The local object when the binder lives in this process, else a proxy that makes the
		 * calls through the binder.
		 */
		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IInAppBillingService) {
				return (IInAppBillingService) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_isBillingSupported: {
				data.enforceInterface(DESCRIPTOR);
				int result = isBillingSupported(data.readInt(), data.readString(), data.readString());
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_getSkuDetails: {
				data.enforceInterface(DESCRIPTOR);
				int apiVersion = data.readInt();
				String packageName = data.readString();
				String type = data.readString();
				Bundle skus = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
				writeBundle(reply, getSkuDetails(apiVersion, packageName, type, skus));
				return true;
			}
			case TRANSACTION_getBuyIntent: {
				data.enforceInterface(DESCRIPTOR);
				writeBundle(reply, getBuyIntent(data.readInt(), data.readString(), data.readString(),
						data.readString(), data.readString()));
				return true;
			}
			case TRANSACTION_getPurchases: {
				data.enforceInterface(DESCRIPTOR);
				writeBundle(reply, getPurchases(data.readInt(), data.readString(), data.readString(),
						data.readString()));
				return true;
			}
			case TRANSACTION_consumePurchase: {
				data.enforceInterface(DESCRIPTOR);
				int result = consumePurchase(data.readInt(), data.readString(), data.readString());
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static void writeBundle(Parcel reply, Bundle result) {
			reply.writeNoException();
			if (result != null) {
				reply.writeInt(1);
				result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			} else {
				reply.writeInt(0);
			}
		}

		private static class Proxy implements IInAppBillingService {

			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(apiVersion);
					data.writeString(packageName);
					data.writeString(type);
					remote.transact(TRANSACTION_isBillingSupported, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(apiVersion);
					data.writeString(packageName);
					data.writeString(type);
					if (skusBundle != null) {
						data.writeInt(1);
						skusBundle.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					remote.transact(TRANSACTION_getSkuDetails, data, reply, 0);
					return readBundle(reply);
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
					String developerPayload) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(apiVersion);
					data.writeString(packageName);
					data.writeString(sku);
					data.writeString(type);
					data.writeString(developerPayload);
					remote.transact(TRANSACTION_getBuyIntent, data, reply, 0);
					return readBundle(reply);
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(apiVersion);
					data.writeString(packageName);
					data.writeString(type);
					data.writeString(continuationToken);
					remote.transact(TRANSACTION_getPurchases, data, reply, 0);
					return readBundle(reply);
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(apiVersion);
					data.writeString(packageName);
					data.writeString(purchaseToken);
					remote.transact(TRANSACTION_consumePurchase, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			private static Bundle readBundle(Parcel reply) {
				reply.readException();
				return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
			}
		}
	}
}
