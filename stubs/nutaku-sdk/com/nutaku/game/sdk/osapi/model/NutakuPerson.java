/* Stand-in for the Nutaku SDK, which no registry serves (see README.md): only what the app and its tests call. */
package com.nutaku.game.sdk.osapi.model;

import org.json.JSONObject;

/** A profile read from the JSON object that signed in; absent text fields are null. */
public class NutakuPerson {

    private final JSONObject json;

    public NutakuPerson(JSONObject json) {
        this.json = json;
    }

    private String text(String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    public String getId() {
        return text("id");
    }

    public String getNickname() {
        return text("nickname");
    }

    public String getBirthday() {
        return text("birthday");
    }

    public NutakuAddress getAddresses() {
        return json.isNull("country") ? null : new NutakuAddress(json.optString("country"));
    }

    public String getProfileUrl() {
        return text("profileUrl");
    }

    public String getThumbnailUrl() {
        return text("thumbnailUrl");
    }

    public String getThumbnailUrlSmall() {
        return text("thumbnailUrlSmall");
    }

    public String getThumbnailUrlLarge() {
        return text("thumbnailUrlLarge");
    }

    public String getThumbnailUrlHuge() {
        return text("thumbnailUrlHuge");
    }

    public String getGender() {
        return text("gender");
    }

    public int getAge() {
        return json.optInt("age");
    }

    public boolean getHasApp() {
        return json.optBoolean("hasApp");
    }

    public String getUserType() {
        return text("userType");
    }

    public int getGrade() {
        return json.optInt("grade");
    }

    public String getLanguagesSpoken() {
        return text("languagesSpoken");
    }
}
