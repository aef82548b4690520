package com.zarinpal.ewallets.purchase;

import android.content.Intent;
import android.net.Uri;

/** Part of the ZarinPal billing stand-in (see ZarinPal). */
public interface OnCallbackRequestPaymentListener {
    void onCallbackResultPaymentRequest(int status, String authority, Uri paymentGatewayUri, Intent intent);
}
