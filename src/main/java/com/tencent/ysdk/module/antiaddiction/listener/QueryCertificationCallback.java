/*
 * A single-method interface, so a lambda or an anonymous class can receive the answer.
 */
package com.tencent.ysdk.module.antiaddiction.listener;

/** Answer to a query of the player's real-name certification. */
public interface QueryCertificationCallback {

    void onQueryCertification(boolean isCertified);
}
