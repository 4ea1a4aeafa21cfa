/*
 * setBitmap stores bitmaps into the id-keyed assets under one static lock shared by every
 * instance.
 */
package app.lottie;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import app.lottiemodel.ImageAsset;
import app.lottieutils.AnimationLogger;

import java.util.HashMap;
import java.util.Map;

/*
 * Holds the image folder and the image assets of a Lottie animation.
 */
public final class ImageAssetManager {
	public static final Object LOCK;

	static {
		LOCK = new Object();
	}

	public String imageFolder;
	public final Map<String, ImageAsset> imageAssets;
	public final Context context;

	public ImageAssetManager(Drawable.Callback callback, String imageAssetsFolder, Map imageAssets) {
		super();
		// A non-empty folder gets a trailing slash, so "images" becomes "images/" while "images/"
		// is unchanged; null or empty is kept as is.
		if (!TextUtils.isEmpty(imageAssetsFolder)) {
			final int lastIndex = imageAssetsFolder.length() - 1;
			if (imageAssetsFolder.charAt(lastIndex) != '/')
				imageAssetsFolder = imageAssetsFolder.concat("/");
		}
		imageFolder = imageAssetsFolder;
		// Without a View callback, the given map is ignored in favor of an empty one and context
		// stays null.
		if (!(callback instanceof View)) {
			AnimationLogger.warn("LottieDrawable must be inside of a view for images to work.");
			this.imageAssets = new HashMap();
			context = null;
			return;
		}
		context = ((View)callback).getContext();
		this.imageAssets = imageAssets;
	}

	public final void setBitmap(String id, Bitmap bitmap) {
		synchronized (LOCK) {
			// The id must already be a key in imageAssets, since get returns null for an unknown
			// id.
			imageAssets.get(id).bitmap = bitmap;
		}
	}
}
