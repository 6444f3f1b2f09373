package com.quicksdk;

/**
 * Stand-in for the channel SDK's callback type (a sign-in/billing SDK, not rebuilt here).
 */
public interface BaseCallBack {

    void onSuccess(Object... args);

    void onFailed(Object... args);
}
