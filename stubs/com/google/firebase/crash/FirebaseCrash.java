// Stand-in for the crash reporting SDK's entry class (firebase-crash is not served here). Its
// crash instance gives the tasks a logger that writes each event, exception and message to the
// device log.
package com.google.firebase.crash;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.crash.zzm;

public class FirebaseCrash {
    private static final String TAG = "FirebaseCrash";

    public static class zza {
        private final zzm crashLogger = new zzm() {
            @Override
            public void zza(String eventName, long timestamp, Bundle params) {
                Log.i(TAG, "event " + eventName + " at " + timestamp + ": " + params);
            }

            @Override
            public void zza(IObjectWrapper throwable) {
                Log.e(TAG, "caught exception", ObjectWrapper.<Throwable>unwrap(throwable));
            }

            @Override
            public void log(String message) {
                Log.i(TAG, message);
            }
        };

        public zzm zzh() {
            return crashLogger;
        }
    }
}
