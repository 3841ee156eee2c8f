/* Stand-in for the Nutaku SDK, which no registry serves (see README.md): only what the app and its tests call. */
package com.nutaku.game.sdk.osapi;

public interface NutakuRequest<T> {
    T execute() throws Exception;
}
