package com.garvotor.sdk.protocols;

/**
 * Receives the 360 SDK's answer text when the screen it opened has finished.
 */
public interface IDispatcherCallback {
    /**
     * Called once the SDK screen has closed, with the SDK's answer as text.
     */
    public void onFinished(String data);
}
