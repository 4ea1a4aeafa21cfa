/*
 * Holds font lookup state: a ".ttf" extension, two empty maps, a CarrierInfo built with 0, and the
 * AssetManager taken from the callback's view context. If the callback is not a View, a warning is
 * logged and assets stays null.
 */
package app.lottie;

import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.view.View;

import app.carrier.CarrierInfo;
import app.lottieutils.AnimationLogger;

import java.util.HashMap;

public final class FontAssetManager {
	public final String fontExtension;
	public final CarrierInfo fontCache;
	public final HashMap fontTypefaces, fontFamilies;
	public final AssetManager assets;

	public FontAssetManager(Drawable.Callback callback) {
		super();
		fontCache = new CarrierInfo(0);
		fontFamilies = new HashMap();
		fontTypefaces = new HashMap();
		fontExtension = ".ttf";
		if (!(callback instanceof View)) {
			AnimationLogger.warn("LottieDrawable must be inside of a view for images to work.");
			assets = null;
			return;
		}
		assets = ((View) callback).getContext().getAssets();
	}
}
