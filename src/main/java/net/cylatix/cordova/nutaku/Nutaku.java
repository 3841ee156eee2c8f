/*
 * Cordova plugin that links the web page to the Nutaku SDK: execute maps JavaScript action names
 * to work run on Cordova's thread pool or the UI thread, and the SDK's payment callbacks arrive
 * through the listener registered in initialize. The loaded profile is cached in the player field,
 * which requestPayment requires and onCompletePayment reads to look up the finished payment.
 * Results reach JavaScript either through the CallbackContext of the call or as document events
 * written by sendEvent.
 */
package net.cylatix.cordova.nutaku;

import android.util.Log;

import com.nutaku.game.sdk.event.NutakuEventPayment;
import com.nutaku.game.sdk.osapi.NutakuApi;
import com.nutaku.game.sdk.osapi.model.NutakuPerson;
import com.nutaku.game.sdk.osapi.people.NutakuPeopleResponse;

import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Nutaku extends CordovaPlugin implements NutakuEventPayment.PaymentEventListener {

    private static final String TAG = "NUTAKU";

    /**
     * Cached profile, set only by a successful getCurrentPlayerData() call and null until then.
     */
    private NutakuPerson player;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        Log.d(TAG, "cordova plugin init");
        // Registers this plugin for the SDK's payment events, which arrive at onCreatePayment and
        // the other payment callbacks below.
        NutakuEventPayment.addEventListener(this);
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if ("getCurrentPlayerData".equals(action)) {
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    getCurrentPlayerData(callbackContext);
                }
            });
            return true;
        } else if ("requestPayment".equals(action)) {
            final JSONObject productJson = args.getJSONObject(0);
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    requestPayment(callbackContext, productJson);
                }
            });
            return true;
        } else if ("requestTestTask".equals(action)) {
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    requestTestTask(callbackContext);
                }
            });
            return true;
        } else if ("showMenu".equals(action)) {
            // showMenu only acknowledges the call on the UI thread; no other work is done.
            cordova.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    callbackContext.success();
                }
            });
            return true;
        } else if ("warnRestart".equals(action)) {
            // No callback result is sent for this action, so the page gets no reply about the
            // restart.
            doWarmRestart();
            return true;
        } else {
            return false;
        }
    }

    protected void doWarmRestart() {
        cordova.getActivity().runOnUiThread(new Runnable(){
            public void run()
            {
                try
                {
                    Log.d(TAG, "Warm restarting main activity");
                    cordova.getActivity().recreate();
                }
                catch (Exception e)
                {
                    Log.d(TAG, "Unable to warm restart main activity: " + e.getMessage() );
                }
            }
        });
    }

    /**
     * Reports success at once, before the payment is posted; what happens to the payment
     * afterwards reaches the page only through the payment events. With no cached player the call
     * fails and starts a blocking profile load on this pool thread, so a later attempt can
     * succeed.
     */
    private void requestPayment(CallbackContext callbackContext, JSONObject productJson) {
        if (player != null) {
            callbackContext.success();
            new PostNutakuPaymentTask(cordova.getActivity()).execute(productJson);
        } else {
            callbackContext.error("Player Data not loaded");
            getCurrentPlayerData();
        }
    }

    private void requestTestTask(CallbackContext callbackContext) {
        new PostMakeRequestTestTask(this, callbackContext).execute();
    }

    /**
     * Blocks on the profile request, so it must run off the UI thread. On success it caches the
     * first returned person in player; an exception or an unsuccessful response yields null and
     * leaves the cache unchanged.
     */
    private NutakuPerson getCurrentPlayerData() {
        try {
            NutakuPeopleResponse response = NutakuApi.requestProfile().execute();
                if (response.isSuccess()) {
                    player = response.getPersons().get(0);
                    return player;
                }
                return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void getCurrentPlayerData(CallbackContext callbackContext) {
        try {
            NutakuPerson nutakuPerson = getCurrentPlayerData();
            if (nutakuPerson != null) {
                JSONObject user = new JSONObject();

                // Missing values are written as JSONObject.NULL so every key still appears for the
                // page; country is NULL when there are no addresses, and age, hasApp and grade are
                // put directly.
                user.put("id", nutakuPerson.getId() != null ? nutakuPerson.getId() : JSONObject.NULL);
                user.put("nickname", nutakuPerson.getNickname() != null ? nutakuPerson.getNickname() : JSONObject.NULL);
                user.put("birthday", nutakuPerson.getBirthday() != null ? nutakuPerson.getBirthday() : JSONObject.NULL);
                user.put("country", nutakuPerson.getAddresses() != null ? nutakuPerson.getAddresses().getCountry() : JSONObject.NULL);
                user.put("profileUrl", nutakuPerson.getProfileUrl() != null ? nutakuPerson.getProfileUrl() : JSONObject.NULL);
                user.put("thumbnail_url", nutakuPerson.getThumbnailUrl() != null ? nutakuPerson.getThumbnailUrl() : JSONObject.NULL);
                user.put("thumbnail_url_small", nutakuPerson.getThumbnailUrlSmall() != null ? nutakuPerson.getThumbnailUrlSmall() : JSONObject.NULL);
                user.put("thumbnail_url_large", nutakuPerson.getThumbnailUrlLarge() != null ? nutakuPerson.getThumbnailUrlLarge() : JSONObject.NULL);
                user.put("thumbnail_url_huge", nutakuPerson.getThumbnailUrlHuge() != null ? nutakuPerson.getThumbnailUrlHuge() : JSONObject.NULL);
                user.put("gender", nutakuPerson.getGender() != null ? nutakuPerson.getGender() : JSONObject.NULL);
                user.put("age", nutakuPerson.getAge());
                user.put("hasApp", nutakuPerson.getHasApp());
                user.put("userType", nutakuPerson.getUserType() != null ? nutakuPerson.getUserType() : JSONObject.NULL);
                user.put("grade", nutakuPerson.getGrade());
                user.put("languages_spoken", nutakuPerson.getLanguagesSpoken() != null ? nutakuPerson.getLanguagesSpoken() : JSONObject.NULL);

                callbackContext.success(user);
            }
            else
            {
                callbackContext.error("Fail retrieve data.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error("Fail retrieve data.");
        }
    }

    @Override
    public void onCreatePayment() {
        sendEvent("onCreatePayment");
    }

    @Override
    public void onDestroyPayment() {
        sendEvent("onDestroyPayment");
    }

    @Override
    public void onCompletePayment(Map<String, Object> map) {
        // The map entry under "__RESULT" is passed as the payment id and the cached player's id as
        // the user id; GetNutakuPaymentTask turns the result into an onCompletePayment event.
        new GetNutakuPaymentTask(this).execute(player.getId(), (String)map.get("__RESULT"));
    }

    @Override
    public void onCancelPayment(Map<String, Object> map) {
        sendEvent("onCancelPayment");
    }

    @Override
    public void onErrorPayment(Exception e) {
        sendEvent("onErrorPayment");
    }

    /**
     * Loads a javascript: URL that calls cordova.fireDocumentEvent. Null or empty data sends only
     * the event name; otherwise the data is wrapped, so sendEvent("x", "abc") loads
     * javascript:cordova.fireDocumentEvent('x',{"data":"abc"});. A JSONObject sent through the
     * overload below therefore arrives as a string in data, which the page must parse.
     */
    public void sendEvent(String eventName, String data) {
        JSONObject json = new JSONObject();
        Log.d(TAG, "EVENT SENT : " + eventName);
        try {
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:cordova.fireDocumentEvent('").append(eventName).append("'");
        if (data != null && !"".equals(data)) {
            sb.append(",").append(json.toString());
        }
        sb.append(");");
        super.webView.loadUrl(sb.toString());
    }

    public void sendEvent(String eventName) {
        sendEvent(eventName, "");
    }

    public void sendEvent(String eventName, JSONObject json) {
        sendEvent(eventName, json.toString());
    }

}
