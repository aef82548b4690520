package com.zarinpal.ewallets.purchase;

/** Part of the ZarinPal billing stand-in (see ZarinPal): what a payment asks for. */
public class PaymentRequest {

    String merchantID;
    long amount;
    String description;
    String callbackURL;

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }
}
