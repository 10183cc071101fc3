/*
 * Callback pair for the user accepting or refusing a protocol.
 */
package com.norvomex.auth;

public interface IvyProtocolListener {
    void onAccept();

    void onRefuse();
}
