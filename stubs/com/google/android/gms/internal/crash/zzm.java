// Stand-in for the crash reporting SDK's logger interface (firebase-crash is not served here).
package com.google.android.gms.internal.crash;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface zzm {
    void zza(String eventName, long timestamp, Bundle params) throws RemoteException;

    void zza(IObjectWrapper throwable) throws RemoteException;

    void log(String message) throws RemoteException;
}
