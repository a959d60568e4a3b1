/*
 * Stand-in: the maker's own fork of Volley added this callback. Real Volley 1.2.1 does all the HTTP
 * work; VegaRequest holds the static onSessionTimeout field and each request's isNeedListenTimeout().
 */
package com.android.volley;

public interface OnSessionTimeout {
    void onSessionTimeout();
}
