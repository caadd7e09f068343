package com.tendcloud.wd.listener;

/**
 * SDK and ad callbacks to the game; each caller overrides only what it needs.
 */
public abstract class WDListener {

    public void onShowMsg(boolean showSuccess, int param, String msg) {
    }

    public void onAdReady() {
    }

    public void onAdReady(int param) {
    }

    public void onAdShow() {
    }

    public void onAdShow(int param) {
    }

    public void onAdClick(boolean success) {
    }

    public void onAdClick(boolean success, int param) {
    }

    public void onAdClose() {
    }

    public void onAdClose(int param) {
    }

    public void onAdFailed(String msg) {
    }

    public void onAdFailed(int param, String msg) {
    }
}
