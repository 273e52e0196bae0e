// Stand-in for the Google full wallet (billing service): a plain stand-in that lets the app's code run.
package com.google.android.gms.wallet;

import android.os.Parcel;
import android.os.Parcelable;

public final class FullWallet implements Parcelable {
    private final String googleTransactionId;
    private final String paymentMethodToken;

    public FullWallet(String googleTransactionId, String paymentMethodToken) {
        this.googleTransactionId = googleTransactionId;
        this.paymentMethodToken = paymentMethodToken;
    }

    public String getGoogleTransactionId() {
        return googleTransactionId;
    }

    /**
     * Returns the token as a plain String here; the Play services class returns a
     * PaymentMethodToken object.
     */
    public String getPaymentMethodToken() {
        return paymentMethodToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(googleTransactionId);
        dest.writeString(paymentMethodToken);
    }

    public static final Parcelable.Creator<FullWallet> CREATOR = new Parcelable.Creator<FullWallet>() {
        @Override
        public FullWallet createFromParcel(Parcel in) {
            return new FullWallet(in.readString(), in.readString());
        }

        @Override
        public FullWallet[] newArray(int size) {
            return new FullWallet[size];
        }
    };
}
