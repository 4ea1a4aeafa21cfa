package app.overlay;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.ixlanor.ai.sdk.cyteria.scan.targets.InwallImagingTarget;
import com.cyteria.ixlanor.ai.plumbing.R;

import app.collections.ViewFinder;
import app.settings.prefs.TutorialSettings;

import drawing.ShapeRenderer;

import graphics.Color;
import graphics.Texture;

import settings.parse.Sprite;
import settings.parse.SpriteBatch;

/**
 * Draws the stud-centre guide: two dashed vertical lines at studX minus and plus a half-width, and
 * the stud sprite at the top and bottom. It draws nothing unless updateTarget has set studVisible.
 */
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

    public boolean studVisible = false;
    /**
     * Stays at Float.MAX_VALUE until updateTarget runs. It is harmless then because studVisible
     * starts false.
     */
    public float studX = Float.MAX_VALUE;

    public StudCenterOverlay(TutorialSettings settings, Rect bounds) {
        this.settings = settings;
        batch = new SpriteBatch();
        shapes = new ShapeRenderer();
        shapes.color.set(Color.parse("#5e5676"));
        Resources res = ViewFinder.app.context.getResources();
        dashWidth = res.getDimensionPixelSize(R.dimen.stud_center_dashed_line_width);
        dashHeight = res.getDimensionPixelSize(R.dimen.stud_center_dashed_line_height);
        dashSpacing = res.getDimensionPixelSize(R.dimen.stud_center_dashed_line_spacing);
        areaWidthPx = (float) ViewFinder.toPixels(1.0, res.getDisplayMetrics().xdpi);


        Texture spriteTexture = new Texture(ViewFinder.requestManager.resolve("top_stud_center.png"));
        studSprite = new Sprite(spriteTexture);
        studSprite.setSize(res.getDimensionPixelSize(R.dimen.stud_center_indication_width),
                res.getDimensionPixelSize(R.dimen.stud_center_indication_height));
        // The sprites are centred on the screen, not on studX. For example, with a screen width of
        // 1080 and a sprite width of 60, x = 510.
        studSpriteX = ViewFinder.screenSize.width / 2f - studSprite.width / 2f;

        this.bounds = bounds;
        this.topY = bounds.top;
        // The sprite height is subtracted so the bottom sprite, drawn from its lower-left origin,
        // stays inside the bounds.
        this.bottomY = bounds.bottom - studSprite.height;
    }

    /**
     * Walks downward one dash plus one gap at a time, with no clipping at topY. For example, from
     * bottom 100 to top 0 with dash 10 and gap 5, the dashes run 100→90, 85→75, and so on.
     * lineHeight + gapHeight must be positive, or the loop never ends.
     */
    public void drawDashedLine(float topY, float bottomY, float x, float lineHeight, float lineWidth,
                               float gapHeight) {
        shapes.begin(3);
        // dashes run from bottomY down to topY
        float endY;
        for (float y = bottomY; y > topY; y = endY - gapHeight) {
            endY = Math.min(bottomY, y - lineHeight);
            shapes.line(x, y, x, endY, lineWidth);
        }
        shapes.end();
    }

    public void draw() {
        if (!studVisible) return;
        float areaWidth;
        if (settings != null) {
            Resources res = ViewFinder.app.context.getResources();
            // the width is read from the preferences once and cached
            if (settings.centerAreaWidth == null) {
                settings.centerAreaWidth = settings.preferences.getFloat("STUD_CENTER_AREA_WIDTH", 1.6f);
            }
            // Half the configured width is used because a line sits on each side of studX. With
            // the default 1.6, each line sits 0.8 away, converted at xdpi.
            areaWidth = (float) ViewFinder.toPixels(settings.centerAreaWidth / 2.0f, res.getDisplayMetrics().xdpi);
        } else {
            areaWidth = this.areaWidthPx;
        }

        // The dashes span the full bounds, while the sprites use topY and bottomY.
        drawDashedLine(bounds.top, bounds.bottom, studX - areaWidth, dashHeight,
                dashWidth, dashSpacing);
        drawDashedLine(bounds.top, bounds.bottom, studX + areaWidth, dashHeight,
                dashWidth, dashSpacing);
        batch.begin();
        batch.drawRotated(studSprite, studSpriteX, bottomY, 0, 0,
                studSprite.width, studSprite.height, 0);
        // The top copy is rotated 180° about its own centre, so it faces the bottom one.
        batch.drawRotated(studSprite, studSpriteX, topY, studSprite.width / 2f,
                studSprite.height / 2f, studSprite.width, studSprite.height, 180f);
        batch.end();
    }

    /**
     * settings is read here without a null check, unlike in draw. studX is the screen centre plus
     * the converted target offset. For example, with width 1080 and an offset of -50 px, studX is
     * 490.
     */
    public void updateTarget(InwallImagingTarget target, boolean showLabels) {
        studVisible = target.isStud(showLabels) &&
                target.isXCentered(settings.getCenterAreaVisibilityRange());
        DisplayMetrics display =
                ViewFinder.app.context.getResources().getDisplayMetrics();
        double xCm = ViewFinder.toPixels(target.getxPosCm(), display.xdpi);
        this.studX = (float) (ViewFinder.screenSize.width / 2f + xCm);
    }


}
