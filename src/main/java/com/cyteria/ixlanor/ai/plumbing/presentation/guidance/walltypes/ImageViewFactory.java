package com.cyteria.ixlanor.ai.plumbing.presentation.guidance.walltypes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

/**
 * Makes the ImageViews for a ViewSwitcher: each fills its parent and fits the whole image in the
 * centre.
 */
public final class ImageViewFactory implements ViewSwitcher.ViewFactory {

    public final Context context;

    public ImageViewFactory(Context context) {
        this.context = context;
    }

    @Override
    public final View makeView() {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }
}
