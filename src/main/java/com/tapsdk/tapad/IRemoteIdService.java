/*
 * Declares a binder interface with one call, getOuid, and an empty abstract Stub that extends
 * Binder and implements it, leaving getOuid to subclasses.
 */
package com.tapsdk.tapad;

import android.os.Binder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * An identifier service reached over a binder: the OUID of a package with its signature.
 */
public interface IRemoteIdService extends IInterface {
    String getOuid(String packageName, String signature) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteIdService {
    }
}
