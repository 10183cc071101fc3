/*
 * Listener for ad lifecycle events, with no-op defaults so a subclass overrides only what it
 * needs.
 */
package com.talletra.rangers.pangle;

public abstract class IAdEvent {
    public void onLoadSuccess() {}
    public void onLoadFail() {}
    public void onAdShow() {}
    public void onAdShowFail() {}
    public void onAdClicked() {}
    public void onAdClosed() {}
    public void onReward(boolean isReward) {}
}
