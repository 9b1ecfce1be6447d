// Stand-in for the crash reporting SDK's callback told before a caught exception is reported
// (firebase-crash is not served here).
package com.google.android.gms.internal.crash;

import android.os.RemoteException;

public interface zzq {
    void zza(boolean fatal, long timestamp) throws RemoteException;
}
