/*
 * Adapts three zero-argument suppliers to Kotlin's Function0 by storing an owner and a kind.
 * invoke() casts owner to the type that kind expects and delegates to it, so a mismatched owner
 * throws ClassCastException.
 */
package com.ixlanor.ai.sdk.cyteria.wireless.wifi;

import com.ixlanor.ai.sdk.cyteria.wireless.OTA;

import kotlin.jvm.functions.Function0;

public final class WifiInvokeAdapter implements Function0 {
    // selects which supplier invoke() dispatches to
    public final int kind;
    public final Object owner;

    public WifiInvokeAdapter(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public Object invoke() {
        // Kinds 0 and 1 need a WifiConnectorCompat owner, and any other kind treats owner as an
        // OTA.
        switch (kind) {
            case 0:
                return WifiConnectorCompat.initLazyValue((WifiConnectorCompat) owner);
            case 1:
                return WifiConnectorCompat.initOtherLazyValue((WifiConnectorCompat) owner);
            default:
                return OTA.access$handlerOf((OTA) owner);
        }
    }
}
