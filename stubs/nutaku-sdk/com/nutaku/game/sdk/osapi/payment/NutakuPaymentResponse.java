/* Stand-in for the Nutaku SDK, which no registry serves (see README.md): only what the app and its tests call. */
package com.nutaku.game.sdk.osapi.payment;

import com.nutaku.game.sdk.osapi.model.NutakuPayment;

public class NutakuPaymentResponse {

    private final NutakuPayment payment;

    /** Unsuccessful when there is no such payment. */
    public NutakuPaymentResponse(NutakuPayment payment) {
        this.payment = payment;
    }

    public boolean isSuccess() {
        return payment != null;
    }

    public NutakuPayment getPayment() {
        return payment;
    }
}
