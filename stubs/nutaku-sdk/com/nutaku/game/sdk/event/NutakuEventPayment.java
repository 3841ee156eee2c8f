/* Stand-in for the Nutaku SDK, which no registry serves (see README.md): only what the app and its tests call. */
package com.nutaku.game.sdk.event;

import android.util.Log;

import com.nutaku.game.sdk.osapi.NutakuApi;
import com.nutaku.game.sdk.osapi.model.NutakuPayment;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** The transaction dialog's events. Only a test's own call plays the buyer. */
public final class NutakuEventPayment {

    public interface PaymentEventListener {
        void onCreatePayment();

        void onDestroyPayment();

        void onCompletePayment(Map<String, Object> result);

        void onCancelPayment(Map<String, Object> result);

        void onErrorPayment(Exception e);
    }

    private static final List<PaymentEventListener> LISTENERS = new CopyOnWriteArrayList<>();
    private static volatile NutakuPayment dialog;

    public static void addEventListener(PaymentEventListener listener) {
        LISTENERS.add(listener);
    }

    /** The payment whose transaction dialog is open, or null. */
    public static NutakuPayment dialogPayment() {
        return dialog;
    }

    public static void openDialog(NutakuPayment payment) {
        dialog = payment;
        tell(PaymentEventListener::onCreatePayment);
    }

    /** The buyer pays: the payment's status becomes 2 (paid). */
    public static void completePayment(String paymentId) {
        NutakuApi.keptPayment(paymentId).setStatus(2);
        tell(l -> l.onCompletePayment(result(paymentId)));
        close();
    }

    public static void cancelPayment(String paymentId) {
        tell(l -> l.onCancelPayment(result(paymentId)));
        close();
    }

    public static void failPayment(Exception e) {
        tell(l -> l.onErrorPayment(e));
        close();
    }

    private static Map<String, Object> result(String paymentId) {
        return Collections.singletonMap("__RESULT", paymentId);
    }

    private static void close() {
        dialog = null;
        tell(PaymentEventListener::onDestroyPayment);
    }

    /** One listener's failure keeps the event from none of the others. */
    private static void tell(Consumer<PaymentEventListener> event) {
        for (PaymentEventListener listener : LISTENERS) {
            try {
                event.accept(listener);
            } catch (RuntimeException e) {
                Log.w("NutakuSdk", "payment listener failed", e);
            }
        }
    }
}
