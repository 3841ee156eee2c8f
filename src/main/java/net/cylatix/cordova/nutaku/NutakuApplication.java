/*
 * Application subclass that initialises the Nutaku SDK in onCreate, when the process starts, and
 * logs that it did.
 */
package net.cylatix.cordova.nutaku;

import android.app.Application;
import android.util.Log;

import com.nutaku.game.sdk.NutakuSdk;

public class NutakuApplication extends Application{

    @Override
    public void onCreate(){
        super.onCreate();

        NutakuSdk.initialize(this,null);

        Log.w("NUTAKU_TEST","SDK NUTAKU INIT");

    }

}
