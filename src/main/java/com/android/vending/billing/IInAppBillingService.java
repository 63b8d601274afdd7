/*
 * Written by hand in the form that the aidl tool generates, for the part of Google Play's
 * In-app Billing v3 service interface that IabHelper calls. The transaction codes keep the
 * service's numbering (getSkuDetails, FIRST_CALL_TRANSACTION + 1, is not called).
 */
package com.android.vending.billing;

/**
 * Every method is a blocking binder call into the billing service's process and throws
 * RemoteException when that process dies or the call fails. Callers obtain an instance from
 * Stub.asInterface, using the binder they received when binding to the service.
 */
public interface IInAppBillingService extends android.os.IInterface
{
/** Local-side IPC implementation stub class. */
public static abstract class Stub extends android.os.Binder implements com.android.vending.billing.IInAppBillingService
{
/**
 * Both sides use this token: Proxy writes it ahead of every call, and onTransact checks it with
 * enforceInterface, which throws SecurityException on a mismatch. It must therefore equal the
 * service's interface name exactly.
 */
private static final java.lang.String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
/** Construct the stub at attach it to the interface. */
public Stub()
{
// Registering this object under DESCRIPTOR is what lets queryLocalInterface in asInterface find it
// when caller and service share a process.
this.attachInterface(this, DESCRIPTOR);
}
/**
 * Cast an IBinder object into an com.android.vending.billing.IInAppBillingService interface,
 * generating a proxy if needed.
 */
public static com.android.vending.billing.IInAppBillingService asInterface(android.os.IBinder obj)
{
// A null binder yields null, so callers must check the result before using it.
if ((obj==null)) {
return null;
}
// Within one process the query returns the Stub itself, and calls go straight to its methods
// without parceling. Across processes it returns null, and a Proxy wraps the binder instead.
android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
if (((iin!=null)&&(iin instanceof com.android.vending.billing.IInAppBillingService))) {
return ((com.android.vending.billing.IInAppBillingService)iin);
}
return new com.android.vending.billing.IInAppBillingService.Stub.Proxy(obj);
}
@Override public android.os.IBinder asBinder()
{
return this;
}
/**
 * This is the server side of the protocol. Each case reads arguments in exactly the order Proxy
 * writes them, so changing one method's argument order means changing both places.
 */
@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
{
switch (code)
{
case INTERFACE_TRANSACTION:
{
reply.writeString(DESCRIPTOR);
return true;
}
case TRANSACTION_isBillingSupported:
{
// Rejects a parcel whose leading token, written by writeInterfaceToken on the caller side, is not
// DESCRIPTOR.
data.enforceInterface(DESCRIPTOR);
int _arg0 = data.readInt();
java.lang.String _arg1 = data.readString();
java.lang.String _arg2 = data.readString();
int _result = this.isBillingSupported(_arg0, _arg1, _arg2);
// The no-exception header must come before the result, because Proxy calls readException before
// reading the int. Without it, the result would be consumed as the header.
reply.writeNoException();
reply.writeInt(_result);
return true;
}
case TRANSACTION_getBuyIntent:
{
data.enforceInterface(DESCRIPTOR);
int _arg0 = data.readInt();
java.lang.String _arg1 = data.readString();
java.lang.String _arg2 = data.readString();
java.lang.String _arg3 = data.readString();
java.lang.String _arg4 = data.readString();
android.os.Bundle _result = this.getBuyIntent(_arg0, _arg1, _arg2, _arg3, _arg4);
reply.writeNoException();
writeBundle(reply, _result);
return true;
}
case TRANSACTION_getPurchases:
{
data.enforceInterface(DESCRIPTOR);
int _arg0 = data.readInt();
java.lang.String _arg1 = data.readString();
java.lang.String _arg2 = data.readString();
java.lang.String _arg3 = data.readString();
android.os.Bundle _result = this.getPurchases(_arg0, _arg1, _arg2, _arg3);
reply.writeNoException();
writeBundle(reply, _result);
return true;
}
case TRANSACTION_consumePurchase:
{
data.enforceInterface(DESCRIPTOR);
int _arg0 = data.readInt();
java.lang.String _arg1 = data.readString();
java.lang.String _arg2 = data.readString();
int _result = this.consumePurchase(_arg0, _arg1, _arg2);
reply.writeNoException();
reply.writeInt(_result);
return true;
}
}
// Codes this switch does not know fall through to Binder's default handling.
return super.onTransact(code, data, reply, flags);
}
/**
 * Writes a presence flag before the Bundle: 1 followed by its contents, or just 0 for null.
 * Proxy.readBundle reads the same flag, so a null result from the service reaches the caller as
 * null.
 */
private static void writeBundle(android.os.Parcel reply, android.os.Bundle _result)
{
if ((_result!=null)) {
reply.writeInt(1);
_result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
}
else {
reply.writeInt(0);
}
}
/**
 * Client side: each call takes two pooled parcels, writes the token and the arguments, transacts,
 * then reads the exception header and the result.
 */
private static class Proxy implements com.android.vending.billing.IInAppBillingService
{
private android.os.IBinder mRemote;
Proxy(android.os.IBinder remote)
{
mRemote = remote;
}
@Override public android.os.IBinder asBinder()
{
return mRemote;
}
public java.lang.String getInterfaceDescriptor()
{
return DESCRIPTOR;
}
@Override public int isBillingSupported(int apiVersion, java.lang.String packageName, java.lang.String type) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
int _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeInt(apiVersion);
_data.writeString(packageName);
_data.writeString(type);
// Flags of 0 make the call synchronous, so transact returns only after the service has written the
// reply.
mRemote.transact(Stub.TRANSACTION_isBillingSupported, _data, _reply, 0);
// Rethrows in this thread any exception the service wrote into the reply in place of a result.
_reply.readException();
_result = _reply.readInt();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public android.os.Bundle getBuyIntent(int apiVersion, java.lang.String packageName, java.lang.String sku, java.lang.String type, java.lang.String developerPayload) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
android.os.Bundle _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeInt(apiVersion);
_data.writeString(packageName);
_data.writeString(sku);
_data.writeString(type);
_data.writeString(developerPayload);
mRemote.transact(Stub.TRANSACTION_getBuyIntent, _data, _reply, 0);
_reply.readException();
_result = readBundle(_reply);
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public android.os.Bundle getPurchases(int apiVersion, java.lang.String packageName, java.lang.String type, java.lang.String continuationToken) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
android.os.Bundle _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeInt(apiVersion);
_data.writeString(packageName);
_data.writeString(type);
_data.writeString(continuationToken);
mRemote.transact(Stub.TRANSACTION_getPurchases, _data, _reply, 0);
_reply.readException();
_result = readBundle(_reply);
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
@Override public int consumePurchase(int apiVersion, java.lang.String packageName, java.lang.String purchaseToken) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
int _result;
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeInt(apiVersion);
_data.writeString(packageName);
_data.writeString(purchaseToken);
mRemote.transact(Stub.TRANSACTION_consumePurchase, _data, _reply, 0);
_reply.readException();
_result = _reply.readInt();
}
finally {
_reply.recycle();
_data.recycle();
}
return _result;
}
private static android.os.Bundle readBundle(android.os.Parcel _reply)
{
// 0 is the flag writeBundle writes for a null Bundle; any other value means a Bundle follows.
if ((0!=_reply.readInt())) {
return android.os.Bundle.CREATOR.createFromParcel(_reply);
}
return null;
}
}
/**
 * Stub and Proxy both switch on these constants, so changing one value makes calls reach a
 * different method of the real service.
 */
static final int TRANSACTION_isBillingSupported = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
static final int TRANSACTION_getBuyIntent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
static final int TRANSACTION_getPurchases = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
static final int TRANSACTION_consumePurchase = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
}
/** Whether the given item type ("inapp" or "subs") is supported at this API version. */
public int isBillingSupported(int apiVersion, java.lang.String packageName, java.lang.String type) throws android.os.RemoteException;
/** RESPONSE_CODE and, on success, BUY_INTENT: the PendingIntent of the purchase screen. */
public android.os.Bundle getBuyIntent(int apiVersion, java.lang.String packageName, java.lang.String sku, java.lang.String type, java.lang.String developerPayload) throws android.os.RemoteException;
/** RESPONSE_CODE and the owned items: INAPP_PURCHASE_ITEM_LIST, INAPP_PURCHASE_DATA_LIST, INAPP_DATA_SIGNATURE_LIST. */
public android.os.Bundle getPurchases(int apiVersion, java.lang.String packageName, java.lang.String type, java.lang.String continuationToken) throws android.os.RemoteException;
/** Consumes an owned in-app item so that it can be bought again. */
public int consumePurchase(int apiVersion, java.lang.String packageName, java.lang.String purchaseToken) throws android.os.RemoteException;
}
