/* Stand-in for the Nutaku SDK, which no registry serves (see README.md): only what the app and its tests call. */
package com.nutaku.game.sdk.osapi;

import com.nutaku.game.sdk.NutakuSdk;
import com.nutaku.game.sdk.osapi.makeRequest.NutakuMakeResponse;
import com.nutaku.game.sdk.osapi.model.NutakuPayment;
import com.nutaku.game.sdk.osapi.payment.NutakuPaymentResponse;
import com.nutaku.game.sdk.osapi.people.NutakuPeopleResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class NutakuApi {

    private static final Map<String, NutakuPayment> PAYMENTS = new ConcurrentHashMap<>();
    private static final AtomicInteger LAST_ID = new AtomicInteger();

    public static NutakuRequest<NutakuPeopleResponse> requestProfile() {
        return () -> new NutakuPeopleResponse(NutakuSdk.player());
    }

    /** Keeps the payment under a new id, unpaid. */
    public static NutakuRequest<NutakuPaymentResponse> postPayment(NutakuPayment payment) {
        return () -> {
            payment.ordered("payment-" + LAST_ID.incrementAndGet());
            PAYMENTS.put(payment.getPaymentId(), payment);
            return new NutakuPaymentResponse(payment);
        };
    }

    /** The kept payment as it stands now; the stand-in keeps payments by id alone. */
    public static NutakuRequest<NutakuPaymentResponse> requestPayment(String userId, String paymentId) {
        return () -> new NutakuPaymentResponse(keptPayment(paymentId));
    }

    public static NutakuPayment keptPayment(String paymentId) {
        return PAYMENTS.get(paymentId);
    }

    /**
     * The platform's proxy to the game's server: posts params as a form. The system property
     * nutaku.makeRequest.origin, when set, replaces the URL's scheme, host and port.
     */
    public static NutakuRequest<NutakuMakeResponse> postMakeRequest(String url, Map<String, String> params) {
        return () -> {
            if (NutakuSdk.player() == null) throw new IllegalStateException("No player is signed in");
            String origin = System.getProperty("nutaku.makeRequest.origin");
            URL target = origin == null ? new URL(url) : new URL(origin + new URL(url).getFile());
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) target.openConnection();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
                int code = connection.getResponseCode();
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                return new NutakuMakeResponse(200, code, body, null);
            } catch (IOException e) {
                return new NutakuMakeResponse(502, 0, null, e.getMessage());
            }
        };
    }
}
