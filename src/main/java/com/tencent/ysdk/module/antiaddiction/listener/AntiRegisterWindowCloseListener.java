/*
 * A single-method callback interface, so a lambda or an anonymous class can implement it.
 */
package com.tencent.ysdk.module.antiaddiction.listener;

/** Told when the real-name registration window closes. */
public interface AntiRegisterWindowCloseListener {

    void onWindowClose();
}
