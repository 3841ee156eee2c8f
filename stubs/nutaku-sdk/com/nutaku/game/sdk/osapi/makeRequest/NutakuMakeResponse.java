/* Stand-in for the Nutaku SDK, which no registry serves (see README.md): only what the app and its tests call. */
package com.nutaku.game.sdk.osapi.makeRequest;

/**
 * Holds a proxied post's result; isSuccess checks only the proxy code 200, so destination status
 * 404 still succeeds.
 */
public class NutakuMakeResponse {

    private final int responseCode;
    private final int destinationResponseCode;
    private final String destinationResponseBody;
    private final String errorMessage;

    public NutakuMakeResponse(int responseCode, int destinationResponseCode, String destinationResponseBody,
            String errorMessage) {
        this.responseCode = responseCode;
        this.destinationResponseCode = destinationResponseCode;
        this.destinationResponseBody = destinationResponseBody;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return responseCode == 200;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public int getDestinationResponseCode() {
        return destinationResponseCode;
    }

    public String getDestinationResponseBody() {
        return destinationResponseBody;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
