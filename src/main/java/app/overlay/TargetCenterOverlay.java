/*
 * Holds the drawing resources for a target-center guide: a shape renderer, a marker sprite with
 * top and bottom positions inside the given bounds, a white font, and sizes read from dimension
 * resources. The nested Line type models a straight line through a point at a given angle in
 * slope-intercept form. It treats vertical and horizontal lines as special cases and gives points
 * on the line by x, by y, or at a distance along it.
 */
package app.overlay;

import com.badlogic.gdx.backends.android.GdxActivityAdapter;

import android.content.res.Resources;
import android.graphics.Rect;

import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.cyteria.ixlanor.ai.plumbing.R;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public final class TargetCenterOverlay {
    public final ShapeRenderer shapes;
    public final float pipeWidth;

    public Rect bounds;


    public final Sprite sprite;
    public final SpriteBatch batch;
    public final float topY;
    public final float bottomY;
    public final float sectionLength;
    public Line guideLine;
    public boolean visible;
    public float centerX;
    public float centerY;
    public final int indicatorHeight;
    public final int indicatorMargin;

    public final BitmapFont font;

    public static final class Line {
        public final double slope;
        public final double intercept;
        public final float width;
        public final float height;
        public final double startX;
        public final double startY;

        public Line(float x, float y, double angleDegs, float width, float height) {
            this.height = height;
            this.width = width;
            this.startX = x;
            this.startY = y;
            // Only exact angles are special-cased: ±90 and ±270 mark a vertical line with slope
            // NaN, and 0 and ±180 a horizontal one with slope 0. Any other value, such as 450,
            // goes through tan.
            if (Math.abs(angleDegs) == 90f ||
                    Math.abs(angleDegs) == 270f) {
                slope = Double.NaN;
            } else if (Math.abs(angleDegs) == 0 ||
                    Math.abs(angleDegs) == 180f) {
                slope = 0.0;
            } else {
                slope = Math.tan(Math.toRadians(angleDegs));
            }
            // For a vertical line the intercept is NaN, and the accessors below use startX
            // instead.
            intercept = this.startY - (slope * this.startX);
        }

        // f(x) = mx + c
        public float yAtX(float x) {
            // A vertical line has no single y for a given x, so NaN is returned.
            if (Double.isNaN(slope))
                return Float.NaN;
            if (slope == 0.0)
                return (float) startY;
            // For example, a line through (2, 1) at 45 degrees has a slope of about 1 and an
            // intercept of about -1, so x 5 gives about 4.
            return (float) (slope * x + intercept);
        }

        /**
         * A horizontal line has no single x for a given y, so it returns NaN, while a vertical
         * line always gives startX.
         */
        public float xAtY(float y) {
            if (Double.isNaN(slope))
                return (float) startX;
            if (slope == 0.0)
                return Float.NaN;
            return (float) ((y - intercept) / slope);
        }


        /**
         * Returns the point at distance offset along the line from (x, y), choosing whichever of
         * the two directions has the larger y.
         */
        public float[] offsetPoint(float x, float y, float offset) {
            if (Double.isNaN(slope)) {
                // m undefined
                return new float[]{x, y + offset};
            } else if (slope == 0.0) {
                // m = 0
                return new float[]{x + offset, y};
            }
            // dx and dy split offset along the line so that dx² + dy² = offset². For example,
            // offset 5 with slope 0.75 gives dx 4, dy 3 and the result (x+4, y+3), while slope
            // -0.75 gives (x-4, y+3).
            final float dx = (float) (offset / Math.sqrt(1 + (slope * slope)));
            final float dy = (float) (slope * dx);
            final float px1 = x + dx;
            final float py1 = y + dy;
            final float px2 = x - dx;
            final float py2 = y - dy;
            if (py1 > y) {
                return new float[]{px1, py1};
            } else {
                return new float[]{px2, py2};
            }
        }
    }

    public TargetCenterOverlay(Rect bounds) {
        this.bounds = bounds;
        this.shapes = new ShapeRenderer();
        shapes.setColor(Color.valueOf("#5e5676"));
        Resources res = ((GdxActivityAdapter) Gdx.app).getContext().getResources();
        this.pipeWidth = res.getDimensionPixelSize(R.dimen.target_center_pipe_line_width);
        this.sectionLength = res.getDimensionPixelSize(R.dimen.target_center_section_length);
        this.batch = new SpriteBatch();


        Texture spriteTexture = new Texture(Gdx.files.internal("top_stud_center.png"));
        this.sprite = new Sprite(spriteTexture);
        this.indicatorHeight = res.getDimensionPixelSize(R.dimen.stud_center_indication_height);
        this.indicatorMargin = res.getDimensionPixelSize(R.dimen.stud_center_indication_margin);
        sprite.setSize(res.getDimensionPixelSize(R.dimen.stud_center_indication_width),
                indicatorHeight);
        // topY and bottomY are fixed at construction, so later changes to bounds do not move them.
        this.topY = bounds.top;
        this.bottomY = bounds.bottom - sprite.getHeight();


        FreeTypeFontGenerator g = new FreeTypeFontGenerator(
                Gdx.files.internal("fonts/Roboto.TTF"));
        FreeTypeFontGenerator.FreeTypeFontParameter p = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // The font size is a twentieth of the screen width in pixels, using integer division.
        p.size = Gdx.graphics.getWidth() / 20;
        p.color = Color.WHITE;
        p.genMipMaps = true;
        font = g.generateFont(p);
        // The generator is disposed once the font exists.
        g.dispose();
    }
}
