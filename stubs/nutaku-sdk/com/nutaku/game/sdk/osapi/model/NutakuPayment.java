/* Stand-in for the Nutaku SDK, which no registry serves (see README.md): only what the app and its tests call. */
package com.nutaku.game.sdk.osapi.model;

import android.content.Context;

import com.nutaku.game.sdk.event.NutakuEventPayment;

import java.util.Date;

public class NutakuPayment {

    private String callbackUrl;
    private String message;
    private NutakuPaymentItem paymentItem;
    private String paymentId;
    private volatile int status;
    private Date orderedTime;

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public NutakuPaymentItem getPaymentItem() {
        return paymentItem;
    }

    public void setPaymentItem(NutakuPaymentItem paymentItem) {
        this.paymentItem = paymentItem;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Date getOrderedTime() {
        return orderedTime;
    }

    /** Kept by the platform under the given id: status 1 (unpaid), ordered now. */
    public void ordered(String paymentId) {
        this.paymentId = paymentId;
        status = 1;
        orderedTime = new Date();
    }

    /** Opens the stand-in's transaction dialog; the payment stays unpaid until the buyer acts. */
    public void openTransactionDialog(Context context) {
        NutakuEventPayment.openDialog(this);
    }
}
