package com.zarinpal.ewallets.purchase;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Billing stand-in for the ZarinPal SDK (a payment service, not rebuilt here). Nothing is ever
 * paid: a payment request goes straight back to its callback address with a failed status, and
 * every verification answers unpaid.
 */
public class ZarinPal {

    private static final int STATUS_FAILED = -1;

    private PaymentRequest pending;

    public static PaymentRequest getPaymentRequest() {
        return new PaymentRequest();
    }

    public static ZarinPal getPurchase(Context context) {
        return new ZarinPal();
    }

    public void startPayment(PaymentRequest request, OnCallbackRequestPaymentListener listener) {
        pending = request;
        Uri callback = Uri.parse(request.callbackURL);
        listener.onCallbackResultPaymentRequest(STATUS_FAILED, null, callback, new Intent(Intent.ACTION_VIEW, callback));
    }

    /**
     * callbackData is never read here. The SDK instead has ZarinPal's server verify the payment
     * that callbackData names.
     */
    public void verificationPayment(Uri callbackData, OnCallbackVerificationPaymentListener listener) {
        listener.onCallbackResultVerificationPayment(false, null, pending);
    }
}
