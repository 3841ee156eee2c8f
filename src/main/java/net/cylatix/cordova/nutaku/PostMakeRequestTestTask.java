/*
 * Sends a POST with login_check=1 through the Nutaku make-request API on a background thread, then
 * reports the outcome to the JavaScript caller. doInBackground keeps the destination body in a
 * field. After resolving the CallbackContext with success, onPostExecute forwards that body as an
 * onCompleteMakeRequest event. A failed response or an exception resolves the context with an
 * error instead.
 */
package net.cylatix.cordova.nutaku;

import android.os.AsyncTask;
import android.util.Log;

import com.nutaku.game.sdk.osapi.NutakuApi;
import com.nutaku.game.sdk.osapi.makeRequest.NutakuMakeResponse;

import java.util.HashMap;

import org.apache.cordova.CallbackContext;

public class PostMakeRequestTestTask extends AsyncTask<Void, Void, NutakuMakeResponse> {

    private static final String TAG = "NUTAKU";

    /**
     * Written on the background thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns; it stays null unless the response succeeded.
     */
    private String body;
    private CallbackContext callbackContext;

    Nutaku mainNutaku;

    public PostMakeRequestTestTask(Nutaku mainNutaku, CallbackContext callbackContext) {
        this.mainNutaku = mainNutaku;
        this.callbackContext = callbackContext;
    }

    @Override
    protected NutakuMakeResponse doInBackground(Void... params) {
        NutakuMakeResponse response = null;
        try {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("login_check", "1");
            response = NutakuApi.postMakeRequest("https://apis.gamestudio.example/nutaku/v1/gsk/",param).execute();
            Log.d(TAG,"HTTP Response code: " + response.getResponseCode());
            if (response.isSuccess()) {
                Log.d(TAG, "rc: " + response.getDestinationResponseCode());
                Log.d(TAG, "body: " + response.getDestinationResponseBody());
                body = response.getDestinationResponseBody();
            }
        } catch (Exception e) {
            Log.d(TAG, "-------! fail !!! " + e.toString());
            e.printStackTrace();
            // Returning null makes onPostExecute reject the call with the literal message "null".
            return null;
        }
        return response;
    }

    @Override
    protected void onPostExecute(NutakuMakeResponse nutakuMakeResponse) {
        Log.d(TAG,"PostMakeRequestTestTask Finish");
        if(nutakuMakeResponse != null) {
            try {
                // An unsuccessful response rejects the call with the SDK's error message and sends
                // no event; the success callback is sent before the event.
                if (nutakuMakeResponse.isSuccess()) {
                    this.callbackContext.success();
                    mainNutaku.sendEvent("onCompleteMakeRequest",body);
                } else {
                    this.callbackContext.error(nutakuMakeResponse.getErrorMessage());
                }
            } catch (Exception e) {
                this.callbackContext.error(e.toString());
                Log.d(TAG,"PostMakeRequestTestTask error :" + e.toString());
                e.printStackTrace();
            }
        }
        else
        {
            this.callbackContext.error("null");
            Log.d(TAG, "PostMakeRequestTestTask error : null");
        }
        super.onPostExecute(nutakuMakeResponse);
    }
}
