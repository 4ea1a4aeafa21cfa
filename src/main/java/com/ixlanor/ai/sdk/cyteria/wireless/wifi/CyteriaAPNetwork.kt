/*
 * Bundles a connected Android Network with the SSID and the optional BSSID it reached.
 */
package com.ixlanor.ai.sdk.cyteria.wireless.wifi

import android.net.Network

data class CyteriaAPNetwork(val network: Network, val ssid: String, val bssid: String?)
