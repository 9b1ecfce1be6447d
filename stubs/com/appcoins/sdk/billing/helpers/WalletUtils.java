// Stand-in for the AppCoins billing SDK's wallet helper (a billing service, not served here): it
// binds to no wallet.
package com.appcoins.sdk.billing.helpers;

import android.content.Context;

public class WalletUtils {
    public static void setContext(Context context) {
    }
}
