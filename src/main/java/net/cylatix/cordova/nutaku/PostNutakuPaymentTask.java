/*
 * Creates a Nutaku payment for a single product described by the JSON the page supplied and posts
 * it on a background thread. On success it opens the SDK's transaction dialog with the context
 * passed to the constructor.
 */
package net.cylatix.cordova.nutaku;

import android.content.Context;
import android.os.AsyncTask;

import com.nutaku.game.sdk.osapi.NutakuApi;
import com.nutaku.game.sdk.osapi.model.NutakuPayment;
import com.nutaku.game.sdk.osapi.model.NutakuPaymentItem;
import com.nutaku.game.sdk.osapi.payment.NutakuPaymentResponse;

import org.json.JSONObject;

public class PostNutakuPaymentTask extends AsyncTask<JSONObject, Void, NutakuPaymentResponse> {

    private static final String TAG = "NUTAKU";

    private NutakuPayment mResponsePayment;
    private Context context;

    public PostNutakuPaymentTask(Context context) {
        this.context = context;
    }
    @Override
    protected NutakuPaymentResponse doInBackground(JSONObject... args) {
        try {
            NutakuPayment payment = new NutakuPayment();
            payment.setCallbackUrl(args[0].getString("callbackUrl"));
            payment.setMessage("Featured product");
            NutakuPaymentItem paymentItem = new NutakuPaymentItem();
            paymentItem.setItemId(args[0].getString("product_id"));
            paymentItem.setItemName(args[0].getString("product_name"));
            paymentItem.setUnitPrice(args[0].getInt("product_unitPrice"));
            paymentItem.setImageUrl(args[0].getString("product_imageUrl"));
            paymentItem.setDescription(args[0].getString("product_description"));
            payment.setPaymentItem(paymentItem);
            return NutakuApi.postPayment(payment)
                    .execute();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(NutakuPaymentResponse paymentResponse) {
        if (paymentResponse == null) return;

        if (paymentResponse.isSuccess()) {
            NutakuPayment p = paymentResponse.getPayment();
            mResponsePayment = p;
            String text = "*** post payment response ***\n\n";
            text += "payment id   : " + p.getPaymentId() + "\n\n";
            text += "status       : " + p.getStatus() + "\n\n";
            text += p.getOrderedTime().toString() + "\n\n";
            // Only a successful response reaches this dialog; null or failed results end silently,
            // even though requestPayment has already reported success to the page.
            mResponsePayment.openTransactionDialog(context);
        }

    }
}
