/*
 * Holds one caught Throwable and an optional zzq callback for zzc. When run with a zzm, it first
 * notifies the callback, if there is one, with false and the current time in milliseconds. It then
 * hands the throwable to zzm.zza wrapped in an ObjectWrapper. It supplies a fixed failure text and
 * returns true from b().
 */
package com.google.android.gms.internal.crash;

import android.content.Context;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.firebase.crash.FirebaseCrash;

public final class zze extends zzc {
    private final zzq callback;
    private final Throwable throwable;

    /**
     * The callback may be null, and in that case only the exception is reported.
     */
    public zze(@NonNull Context context, @NonNull FirebaseCrash.zza crashInstance, @NonNull Throwable throwable, @Nullable zzq callback) {
        super(context, crashInstance);
        this.throwable = throwable;
        this.callback = callback;
    }

    /**
     * The callback is notified before the throwable is forwarded, so it is still called when zza
     * then throws a RemoteException.
     */
    @Override
    protected final void a(@NonNull zzm crashLogger) throws RemoteException {
        if (this.callback != null) {
            this.callback.zza(false, System.currentTimeMillis());
        }
        // ObjectWrapper.wrap turns the Throwable into an IObjectWrapper, the form that zza takes
        // here.
        crashLogger.zza(ObjectWrapper.wrap(this.throwable));
    }

    @Override
    @NonNull
    protected final String a() {
        return "Failed to report caught exception";
    }

    @Override
    protected final boolean b() {
        return true;
    }
}
