/*
 * Thin static wrappers, each making one Android framework call. They build a WifiNetworkSpecifier
 * or WindowInsets builder, toggle notification action flags, set insets on a WindowInsets builder,
 * or save ViewPager2 styleable attribute data. None of them keeps state: each returns the
 * framework call's result or nothing, and arguments pass through unchanged.
 */
package com.ixlanor.ai.sdk.cyteria.wireless.wifi;

import android.app.Notification;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Insets;
import android.net.wifi.WifiNetworkSpecifier;
import android.util.AttributeSet;
import android.view.WindowInsets;

import androidx.viewpager2.widget.ViewPager2;

public final class WifiCompatKt {

    public static WifiNetworkSpecifier.Builder createNetworkSpecifierBuilder() {
        return new WifiNetworkSpecifier.Builder();
    }

    public static WindowInsets.Builder createWindowInsetsBuilder() {
        return new WindowInsets.Builder();
    }

    public static WindowInsets.Builder createWindowInsetsBuilderFrom(
            WindowInsets insets
    ) {
        // Seeds the builder from an existing insets object, so values not set afterwards keep
        // those of the source.
        return new WindowInsets.Builder(insets);
    }

    public static void setActionContextual(Notification.Action.Builder builder, boolean enabled) {
        builder.setContextual(enabled);
    }

    public static void clearBubbleMetadata(Notification.Builder builder) {
        // Passing null removes any bubble metadata previously set on this builder.
        builder.setBubbleMetadata(null);
    }

    public static void setAllowContextualActions(Notification.Builder builder, boolean enabled) {
        builder.setAllowSystemGeneratedContextualActions(enabled);
    }

    public static void applySystemWindowInsets(
            WindowInsets.Builder builder,
            Insets insets
    ) {
        builder.setSystemWindowInsets(insets);
    }

    public static void applyStableInsets(
            WindowInsets.Builder builder,
            Insets insets
    ) {
        builder.setStableInsets(insets);
    }

    public static void saveViewPagerAttributes(
            ViewPager2 viewPager,
            Context context,
            int[] attrs,
            AttributeSet set,
            TypedArray typedArray
    ) {
        // Both the default style attribute and the default style resource are passed as 0, so no
        // theme default style is recorded with the data.
        viewPager.saveAttributeDataForStyleable(context, attrs, set, typedArray, 0, 0);
    }
}
