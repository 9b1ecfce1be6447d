/*
 * Holds one log message for zzc and, when run with a zzm, passes it unchanged to zzm.log. It
 * supplies a fixed failure text and returns true from b().
 */
package com.google.android.gms.internal.crash;

import android.content.Context;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.google.firebase.crash.FirebaseCrash;

public final class zzf extends zzc {
    private final String message;

    public zzf(@NonNull Context context, @NonNull FirebaseCrash.zza crashInstance, @NonNull String message) {
        super(context, crashInstance);
        this.message = message;
    }

    /**
     * Any RemoteException from log is passed on to the caller and not handled here.
     */
    @Override
    protected final void a(@NonNull zzm crashLogger) throws RemoteException {
        crashLogger.log(this.message);
    }

    @Override
    @NonNull
    protected final String a() {
        return "Failed to log message";
    }

    @Override
    protected final boolean b() {
        return true;
    }
}
