/* Stand-in for the Nutaku SDK, which no registry serves (see README.md): only what the app and its tests call. */
package com.nutaku.game.sdk;

import android.content.Context;

import com.nutaku.game.sdk.osapi.model.NutakuPerson;

import org.json.JSONObject;

public final class NutakuSdk {

    private static volatile NutakuPerson player;

    /** Takes the app's context at process start; the stand-in needs nothing else of it. */
    public static void initialize(Context context, Object options) {
    }

    /** Plays the platform's sign-in: the given profile becomes the player; null signs out. */
    public static void signIn(JSONObject person) {
        player = person == null ? null : new NutakuPerson(person);
    }

    public static NutakuPerson player() {
        return player;
    }
}
