/*
 * Fetches one payment record from the Nutaku API on a background thread, then builds a JSON
 * summary of it on the main thread. When the payment qualifies, it pushes that summary to the web
 * page as an onCompletePayment document event through the owning Nutaku plugin. doInBackground
 * expects the user id first and the payment id second, and onPostExecute receives whatever it
 * returned.
 */
package net.cylatix.cordova.nutaku;

import android.os.AsyncTask;
import android.util.Log;

import com.nutaku.game.sdk.osapi.NutakuApi;
import com.nutaku.game.sdk.osapi.model.NutakuPayment;
import com.nutaku.game.sdk.osapi.model.NutakuPaymentItem;
import com.nutaku.game.sdk.osapi.payment.NutakuPaymentResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNutakuPaymentTask extends AsyncTask<String, Void, NutakuPaymentResponse> {

    private static final String TAG = "NUTAKU";

    /**
     * Plugin whose sendEvent carries the built JSON to the web view; the constructor sets it.
     */
    Nutaku mainNutaku;

    public GetNutakuPaymentTask(Nutaku mainNutaku) {
        this.mainNutaku = mainNutaku;
    }

    @Override
    protected NutakuPaymentResponse doInBackground(String... args) {
        try {
            String userId = args[0];
            String paymentId = args[1];
            Log.d(TAG, "getNutaku payment with user id : " + userId + " and payment id : " + paymentId);
            // Any failure, including fewer than two arguments, is printed and becomes a null
            // result, which onPostExecute ignores.
            return NutakuApi.requestPayment(userId, paymentId)
                    .execute();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(NutakuPaymentResponse nutakuPaymentResponse) {
        if (nutakuPaymentResponse == null) return;

        if (nutakuPaymentResponse.isSuccess()) {
            NutakuPayment p = nutakuPaymentResponse.getPayment();
            JSONObject nutakuPayment =  new JSONObject();
            try {
                nutakuPayment.put("id", p.getPaymentId());
                nutakuPayment.put("status", p.getStatus());

                // The items array holds exactly one entry because the payment carries a single
                // item; quantity is written as the constant 1 rather than read from the item.
                JSONArray nutakuPaymentArray = new JSONArray();

                NutakuPaymentItem pi = p.getPaymentItem();

                JSONObject nutakuPaymentItem = new JSONObject();
                nutakuPaymentItem.put("name", pi.getItemName());
                nutakuPaymentItem.put("id", pi.getItemId());
                nutakuPaymentItem.put("description",pi.getDescription());
                nutakuPaymentItem.put("quantity",1);
                nutakuPaymentItem.put("unitPrice",pi.getUnitPrice());
                nutakuPaymentItem.put("imageUrl", pi.getImageUrl());

                nutakuPaymentArray.put(nutakuPaymentItem);

                nutakuPayment.put("items", nutakuPaymentArray);

                // The event fires only when the status equals 2; for any other status the JSON is
                // built and then dropped without telling the page.
                if (p.getStatus() == 2) {
                    mainNutaku.sendEvent("onCompletePayment", nutakuPayment);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
