// Stand-in for the Google wallet constants (billing service): a plain stand-in that lets the app's code run.
package com.google.android.gms.wallet;

public final class WalletConstants {
    public static final int ENVIRONMENT_PRODUCTION = 1;
    public static final int ENVIRONMENT_TEST = 3;

    /** Result Intent extras read by PayHelper.handleWalletResponse. */
    public static final String EXTRA_MASKED_WALLET = "com.google.android.gms.wallet.EXTRA_MASKED_WALLET";
    public static final String EXTRA_FULL_WALLET = "com.google.android.gms.wallet.EXTRA_FULL_WALLET";
    public static final String EXTRA_ERROR_CODE = "com.google.android.gms.wallet.EXTRA_ERROR_CODE";

    /** Error code passed to onWalletError when the result carries no EXTRA_ERROR_CODE. */
    public static final int ERROR_CODE_UNKNOWN = -1;

    private WalletConstants() {
    }
}
