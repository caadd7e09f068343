package com.tendcloud.wd.listener;

/**
 * The game's payment result listener, set through WdWrapper.initPay.
 */
public interface WPayListener {

    void paySuccess(int param, String msg);

    void payFailed(int param, String msg);
}
