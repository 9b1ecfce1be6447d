/*
 * Holds one analytics event, made of its name, timestamp and parameter bundle, for zzc. When run
 * with a zzm it forwards all three to zzm.zza unchanged. It supplies a fixed failure text and
 * returns true from b().
 */
package com.google.android.gms.internal.crash;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.google.firebase.crash.FirebaseCrash;

public final class zzd extends zzc {
    private final String eventName;
    private final Bundle params;
    private final long timestamp;

    /**
     * Stores the bundle reference itself, so changes the caller makes to params afterwards are
     * also seen when the event is forwarded.
     */
    public zzd(@NonNull Context context, @NonNull FirebaseCrash.zza crashInstance, @NonNull String eventName, long timestamp, @NonNull Bundle params) {
        super(context, crashInstance);
        this.eventName = eventName;
        this.timestamp = timestamp;
        this.params = params;
    }

    @Override
    protected final void a(@NonNull zzm crashLogger) throws RemoteException {
        crashLogger.zza(this.eventName, this.timestamp, this.params);
    }

    /**
     * Constant text that describes an event that could not be logged.
     */
    @Override
    @NonNull
    protected final String a() {
        return "Failed to log analytics event";
    }

    @Override
    protected final boolean b() {
        return true;
    }
}
