/*
 * Enumerates scan modes and ties each one to a renderer class, a menu icon, a label string, a view
 * id and an intensity flag. It also decides which wall types each mode may scan. The constructor
 * only stores its five arguments, and the getters return them unchanged.
 */
package com.cyteria.ixlanor.ai.plumbing.logic.items;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.gdx.renderer.BaseWallbotRenderer;
import com.cyteria.ixlanor.ai.plumbing.presentation.gdx.renderer.MixedDataRenderer;
import com.cyteria.ixlanor.ai.plumbing.presentation.gdx.renderer.RawDataRenderer;
import com.cyteria.ixlanor.ai.plumbing.presentation.gdx.renderer.SweepRenderer;
import com.cyteria.ixlanor.ai.plumbing.presentation.gdx.renderer.TargetsRenderer;

public enum ScanTypes {
    PIPES(TargetsRenderer.class, R.drawable.menu_item_images, R.string.scanner_pipes, R.id.images_btn, false),
    JET(RawDataRenderer.class, R.drawable.menu_item_expert, R.string.scanner_jet, R.id.experts_btn, true),
    /**
     * MIXED passes 0 as its view id, so getId returns 0 for it instead of a view resource.
     */
    MIXED(MixedDataRenderer.class, R.drawable.menu_item_expert, R.string.scanner_mixed, 0, true),
    KNOCK_KNOCK(SweepRenderer.class, R.drawable.menu_item_pan, R.string.scanner_pan, R.id.knock_knock_btn, false);

    @DrawableRes
    private int _iconRes;
    @StringRes
    private int _labelRes;
    @IdRes private int _id;

    /**
     * Each renderer class extends BaseWallbotRenderer. Only the class is kept here; no instance is
     * created.
     */
    private Class<? extends BaseWallbotRenderer> _rendererClass;

    /**
     * True for JET and MIXED, false for PIPES and KNOCK_KNOCK.
     */
    private boolean _enableIntensity;

    ScanTypes(Class<? extends BaseWallbotRenderer> rendererClass, @DrawableRes int iconRes, @StringRes int labelRes, @IdRes int id, boolean enableIntensity){
        this._rendererClass = rendererClass;
        this._iconRes=iconRes;
        this._labelRes=labelRes;
        this._id=id;
        this._enableIntensity = enableIntensity;
    }

    @DrawableRes
    public int getIconRes() {
        return _iconRes;
    }

    @StringRes
    public int getLabelRes() {
        return _labelRes;
    }

    public Class<? extends BaseWallbotRenderer> getRendererClass() {
        return _rendererClass;
    }

    @IdRes
    public int getId() {
        return _id;
    }

    public boolean isEnableIntensity() { return _enableIntensity; }

    /**
     * This method will limits all allowed Wall types per Scan type
     * Knock-knock does not allow concrete walls
     * @param wallType the wall type we are checking
     * @return true if the wall type is allowed w/r/t the scan type. false otherwise
     */
    public boolean isWallTypeAllowed(@NonNull final WallTypes wallType) {
        // Returns false only for the pair KNOCK_KNOCK and CONCRETE. For example, KNOCK_KNOCK with
        // any other wall type gives true, and so does PIPES with CONCRETE. equals on enum
        // constants compares identity.
        return !ScanTypes.this.equals(ScanTypes.KNOCK_KNOCK) || !wallType.equals(WallTypes.CONCRETE);
    }
}
