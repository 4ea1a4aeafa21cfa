/*
 * Draws the stud-center guide: two vertical dashed lines around a stud's x position, a marker
 * sprite at the bottom, and the same sprite turned 180 degrees at the top. updateTarget decides
 * from one target whether the guide is shown and where, and draw renders it only then. The owning
 * screen updates bounds, topY and bottomY on layout. The half-width between the lines comes from a
 * stored preference when settings are present, and is otherwise a fixed 1 cm.
 */
package app.overlay;

import com.badlogic.gdx.backends.android.GdxActivityAdapter;
import com.cyteria.ixlanor.ai.plumbing.utils.DimensionsUtils;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.ixlanor.ai.sdk.cyteria.scan.targets.InwallImagingTarget;
import com.cyteria.ixlanor.ai.plumbing.R;

import com.badlogic.gdx.Gdx;
import app.settings.prefs.TutorialSettings;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public final class StudCenterOverlay {


    public final ShapeRenderer shapes;
    public final SpriteBatch batch;
    public final float dashWidth;
    public final float dashHeight;
    public final float dashSpacing;

    public final Sprite studSprite;
    public final float studSpriteX;

    public final float areaWidthPx;
    public float topY;
    public float bottomY;
    public Rect bounds;

    public TutorialSettings settings;

    /**
     * studVisible stays false until updateTarget finds a centred stud, and studX stays at
     * Float.MAX_VALUE until updateTarget first runs.
     */
    public boolean studVisible = false;
    public float studX = Float.MAX_VALUE;

    public StudCenterOverlay(TutorialSettings settings, Rect bounds) {
        this.settings = settings;
        batch = new SpriteBatch();
        shapes = new ShapeRenderer();
        shapes.setColor(Color.valueOf("#5e5676"));
        Resources res = ((GdxActivityAdapter) Gdx.app).getContext().getResources();
        dashWidth = res.getDimensionPixelSize(R.dimen.stud_center_dashed_line_width);
        dashHeight = res.getDimensionPixelSize(R.dimen.stud_center_dashed_line_height);
        dashSpacing = res.getDimensionPixelSize(R.dimen.stud_center_dashed_line_spacing);
        // The default half-width of the guide area, 1 cm in pixels, used when settings is null.
        areaWidthPx = (float) DimensionsUtils.cmToPixels(1.0, res.getDisplayMetrics().xdpi);


        Texture spriteTexture = new Texture(Gdx.files.internal("top_stud_center.png"));
        studSprite = new Sprite(spriteTexture);
        studSprite.setSize(res.getDimensionPixelSize(R.dimen.stud_center_indication_width),
                res.getDimensionPixelSize(R.dimen.stud_center_indication_height));
        // The markers are centred horizontally on the screen, independent of studX.
        studSpriteX = Gdx.graphics.getWidth() / 2f - studSprite.getWidth() / 2f;

        this.bounds = bounds;
        this.topY = bounds.top;
        // Subtracting the sprite's height keeps the bottom marker inside bounds.
        this.bottomY = bounds.bottom - studSprite.getHeight();
    }

    public void drawDashedLine(float topY, float bottomY, float x, float lineHeight, float lineWidth,
                               float gapHeight) {
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        // dashes run from bottomY down to topY
        float endY;
        // Each dash is lineHeight long, and each step leaves a gap of gapHeight. For example,
        // bottomY 100, topY 0, height 10 and gap 5 give dashes from 100 to 90, 85 to 75 and so on;
        // the last dash is not cut at topY.
        for (float y = bottomY; y > topY; y = endY - gapHeight) {
            endY = Math.min(bottomY, y - lineHeight);
            shapes.rectLine(x, y, x, endY, lineWidth);
        }
        shapes.end();
    }

    public void draw() {
        if (!studVisible) return;
        float areaWidth;
        if (settings != null) {
            Resources res = ((GdxActivityAdapter) Gdx.app).getContext().getResources();
            // the width is read from the preferences once and cached
            if (settings.thirdCachedFloat == null) {
                settings.thirdCachedFloat = settings.preferences.getFloat("STUD_CENTER_AREA_WIDTH", 1.6f);
            }
            // The stored value is the full width in centimetres and is halved here, so the default
            // 1.6 gives 0.8 cm on each side of studX.
            areaWidth = (float) DimensionsUtils.cmToPixels(settings.thirdCachedFloat / 2.0f, res.getDisplayMetrics().xdpi);
        } else {
            areaWidth = this.areaWidthPx;
        }

        // One dashed line is drawn on each side of studX, spanning the full bounds height.
        drawDashedLine(bounds.top, bounds.bottom, studX - areaWidth, dashHeight,
                dashWidth, dashSpacing);
        drawDashedLine(bounds.top, bounds.bottom, studX + areaWidth, dashHeight,
                dashWidth, dashSpacing);
        batch.begin();
        batch.draw(studSprite, studSpriteX, bottomY, 0, 0,
                studSprite.getWidth(), studSprite.getHeight(), 1, 1, 0);
        // The top marker is rotated 180 degrees around its own centre, so it faces the opposite
        // way from the bottom one.
        batch.draw(studSprite, studSpriteX, topY, studSprite.getWidth() / 2f,
                studSprite.getHeight() / 2f, studSprite.getWidth(), studSprite.getHeight(), 1, 1, 180f);
        batch.end();
    }

    public void updateTarget(InwallImagingTarget target, boolean showLabels) {
        // settings must be non-null here, and the guide shows only when both checks on the target
        // pass.
        studVisible = target.isStud(showLabels) &&
                target.isXCentered(settings.getCenterAreaVisibilityRange());
        DisplayMetrics display =
                ((GdxActivityAdapter) Gdx.app).getContext().getResources().getDisplayMetrics();
        double xCm = DimensionsUtils.cmToPixels(target.getxPosCm(), display.xdpi);
        // studX is the screen centre plus the target's x offset in pixels, and it is updated even
        // when the stud is not visible.
        this.studX = (float) (Gdx.graphics.getWidth() / 2f + xCm);
    }


}
