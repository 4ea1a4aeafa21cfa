/*
 * Holds only a private connection timeout constant, in milliseconds.
 */
package com.ixlanor.ai.sdk.cyteria.wireless.wifi;

public final class WifiConnectorQKt {
  private static final int CONNECTION_TIMEOUT = 20000; // 20 sec
}
