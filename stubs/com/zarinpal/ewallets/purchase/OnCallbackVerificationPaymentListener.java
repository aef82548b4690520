package com.zarinpal.ewallets.purchase;

/** Part of the ZarinPal billing stand-in (see ZarinPal). */
public interface OnCallbackVerificationPaymentListener {
    void onCallbackResultVerificationPayment(boolean isPaymentSuccess, String refID, PaymentRequest paymentRequest);
}
