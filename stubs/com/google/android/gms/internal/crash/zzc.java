// Stand-in for the crash reporting SDK's task base (firebase-crash is not served here): run, a
// task hands its work to the logger that its crash instance gives it; a failure is logged with
// the task's own message.
package com.google.android.gms.internal.crash;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.crash.FirebaseCrash;

public abstract class zzc implements Runnable {
    private static final String TAG = "FirebaseCrash";
    private final FirebaseCrash.zza crashInstance;

    protected zzc(Context context, FirebaseCrash.zza crashInstance) {
        this.crashInstance = crashInstance;
    }

    protected abstract void a(@NonNull zzm crashLogger) throws RemoteException;

    @NonNull
    protected abstract String a();

    /**
     * Whether the task needs the logger; a task that does is skipped while there is none.
     */
    protected abstract boolean b();

    @Override
    public void run() {
        zzm crashLogger = crashInstance.zzh();
        if (crashLogger == null && b()) {
            Log.e(TAG, a() + ": crash logger not available");
            return;
        }
        try {
            a(crashLogger);
        } catch (RemoteException | RuntimeException e) {
            Log.e(TAG, a(), e);
        }
    }
}
