/*
 * Three connection states: connected, in the middle of connecting, and disconnected.
 */
package com.cyteria.ixlanor.ai.plumbing.logic.items;

public enum ConnectionState {
    CONNECTED,
    CONNECTING,
    DISCONNECTED
}
