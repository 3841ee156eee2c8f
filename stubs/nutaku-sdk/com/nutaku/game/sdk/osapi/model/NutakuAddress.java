/* Stand-in for the Nutaku SDK, which no registry serves (see README.md): only what the app and its tests call. */
package com.nutaku.game.sdk.osapi.model;

public class NutakuAddress {

    private final String country;

    public NutakuAddress(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }
}
