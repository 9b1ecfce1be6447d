// Stand-in for the AppCoins billing migrator (a billing service, not served here): proof of
// attention is not started, nothing is paid.
package com.appcoins.migrator;

import android.app.Application;
import android.content.Context;

public class Utils {
    public static void startPOA(Application application, Context context) {
    }
}
