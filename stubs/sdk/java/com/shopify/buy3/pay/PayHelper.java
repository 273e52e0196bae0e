// Stand-in for the Shopify Android Pay helper (billing service): a plain stand-in that lets the app's code run.
package com.shopify.buy3.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.WalletConstants;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Set;

public final class PayHelper {
    public static final int REQUEST_CODE_MASKED_WALLET = 500;
    public static final int REQUEST_CODE_FULL_WALLET = 501;
    static final String WALLET_ENABLED_META_DATA = "com.google.android.gms.wallet.api.enabled";

    private static volatile boolean readyToPayForTests;
    private static volatile PayCart lastMaskedWalletCart;
    private static volatile String lastFullWalletTransactionId;

    private PayHelper() {
    }

    public interface AndroidPayReadyCallback {
        void onResult(boolean isReadyToPay);
    }

    public interface WalletResponseHandler {
        void onWalletError(int operation, int errorCode);

        void onMaskedWallet(MaskedWallet maskedWallet);

        void onFullWallet(FullWallet fullWallet);
    }

    /** Test-only switch; default false. */
    public static void setReadyToPayForTests(boolean ready) {
        readyToPayForTests = ready;
    }

    /** Clears the ready switch and the recorded requests. */
    public static void resetForTests() {
        readyToPayForTests = false;
        lastMaskedWalletCart = null;
        lastFullWalletTransactionId = null;
    }

    public static PayCart lastMaskedWalletRequestCart() {
        return lastMaskedWalletCart;
    }

    public static String lastFullWalletRequestTransactionId() {
        return lastFullWalletTransactionId;
    }

    public static boolean isAndroidPayEnabledInManifest(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(WALLET_ENABLED_META_DATA);
            return Boolean.TRUE.equals(value) || "true".equalsIgnoreCase(String.valueOf(value));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void isReadyToPay(Context context, GoogleApiClient apiClient, Set<Integer> allowedCardNetworks,
            AndroidPayReadyCallback callback) {
        // Answers at once, on the caller's thread, with the test switch, and ignores all its
        // arguments; the SDK asks Google Play services through the api client and calls back only
        // when they reply.
        callback.onResult(readyToPayForTests);
    }

    /** Records the request; starts nothing. */
    public static void requestMaskedWallet(GoogleApiClient apiClient, PayCart payCart, String publicKey) {
        // The SDK would have Google Play services load a masked wallet and answer through
        // onActivityResult with REQUEST_CODE_MASKED_WALLET; here no answer ever comes unless a
        // test calls handleWalletResponse.
        lastMaskedWalletCart = payCart;
    }

    /** Records the request; starts nothing. */
    public static void requestFullWallet(GoogleApiClient apiClient, PayCart payCart, MaskedWallet maskedWallet) {
        // Likewise nothing reaches Google Play services, so no REQUEST_CODE_FULL_WALLET result
        // arrives by itself.
        lastFullWalletTransactionId = maskedWallet == null ? null : maskedWallet.getGoogleTransactionId();
    }

    /**
     * Ignores request codes other than REQUEST_CODE_MASKED_WALLET / REQUEST_CODE_FULL_WALLET. A result
     * that is not RESULT_OK, carries EXTRA_ERROR_CODE, or lacks the expected wallet extra goes to
     * onWalletError(requestCode, EXTRA_ERROR_CODE or ERROR_CODE_UNKNOWN).
     */
    public static void handleWalletResponse(int requestCode, int resultCode, Intent data,
            WalletResponseHandler handler) {
        if (requestCode != REQUEST_CODE_MASKED_WALLET && requestCode != REQUEST_CODE_FULL_WALLET) {
            return;
        }
        int errorCode = data == null ? WalletConstants.ERROR_CODE_UNKNOWN
                : data.getIntExtra(WalletConstants.EXTRA_ERROR_CODE, WalletConstants.ERROR_CODE_UNKNOWN);
        boolean hasError = data != null && data.hasExtra(WalletConstants.EXTRA_ERROR_CODE);
        if (resultCode == Activity.RESULT_OK && !hasError && data != null) {
            if (requestCode == REQUEST_CODE_MASKED_WALLET) {
                Object wallet = data.getParcelableExtra(WalletConstants.EXTRA_MASKED_WALLET);
                if (wallet instanceof MaskedWallet) {
                    handler.onMaskedWallet((MaskedWallet) wallet);
                    return;
                }
            } else {
                Object wallet = data.getParcelableExtra(WalletConstants.EXTRA_FULL_WALLET);
                if (wallet instanceof FullWallet) {
                    handler.onFullWallet((FullWallet) wallet);
                    return;
                }
            }
        }
        handler.onWalletError(requestCode, errorCode);
    }

    /** token = the full wallet's payment method token; publicKeyHash = Base64(SHA-256(publicKey UTF-8)). */
    public static PaymentToken extractPaymentToken(FullWallet fullWallet, String publicKey) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(publicKey.getBytes(StandardCharsets.UTF_8));
            return new PaymentToken(fullWallet.getPaymentMethodToken(), Base64.getEncoder().encodeToString(digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
