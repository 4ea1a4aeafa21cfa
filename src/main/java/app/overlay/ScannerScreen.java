/*
 * Renders the scanner view with libGDX. Each frame draws a full-screen background, then, clipped
 * to the base class's bounds, either a sprite or one 3D model per detected target, plus the
 * stud-center overlay. The models are lit by three white directional lights. createResources must
 * run first, since it builds the camera, batches, materials, fonts and textures that draw,
 * updateTargets and releaseResources use. updateTargets rebuilds the scene from a list of
 * TargetRequests: it clears the previous models and labels, converts each target's centimetre
 * position to screen pixels, and picks a material and size by target type. onLayout rebuilds the
 * camera and drops all targets, so positions are recomputed on the next update.
 */
package app.overlay;

import com.badlogic.gdx.backends.android.GdxActivityAdapter;
import com.cyteria.ixlanor.ai.plumbing.utils.DimensionsUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.util.DisplayMetrics;

import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.ixlanor.ai.sdk.cyteria.scan.targets.InwallImagingTarget;
import com.cyteria.ixlanor.ai.plumbing.R;

import java.util.ArrayList;
import java.util.List;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.Gdx;
import app.scanner.TargetRequest;
import app.settings.prefs.TutorialSettings;

import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.DirectionalLightsAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.PointLightsAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.SpotLightsAttribute;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.g3d.environment.BaseLight;

import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.environment.PointLight;
import com.badlogic.gdx.graphics.g3d.environment.SpotLight;

import scan.model.LabelBuilder;

import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

import text.TextLabel;

public final class ScannerScreen extends BaseScreen {


    /**
     * Used for both the diffuse and the specular colour of defaultMaterial.
     */
    public static final Color DEFAULT_COLOR = new Color(0x7718b4ff);


    /**
     * Vertical field of view in degrees, applied each time resetCamera builds a new camera.
     */
    public final float cameraFov = 67f;

    public PerspectiveCamera camera;
    public Environment environment;

    public DirectionalLight fillLight;
    public DirectionalLight keyLight;

    public ModelBatch modelBatch;
    public Array<ModelInstance> renderables;

    public SpriteBatch spriteBatch;
    /**
     * activeSprite is either null or nearbySprite; draw shows it only when it is non-null, and
     * clearTargets sets it back to null.
     */
    public Sprite nearbySprite;
    public Sprite activeSprite;
    /**
     * spriteOffsetY holds the sprite's x coordinate and spriteOffsetX its y coordinate;
     * updateTargets writes them that way and draw reads them that way.
     */
    public float spriteOffsetY;
    public float spriteOffsetX;
    /**
     * Raw list of TextLabel entries, filled in updateTargets only while showLabels is set and
     * emptied by clearTargets.
     */
    public ArrayList labels;
    public BitmapFont smallFont;
    public BitmapFont largeFont;
    /**
     * A 1×1 white texture built in createResources.
     */
    public Texture shadowTexture;
    public Texture backgroundTexture;

    public Material defaultMaterial;
    public Material alternateMaterial;
    public Material warningMaterial;

    public StudCenterOverlay studOverlay;


    public SpriteBatch uiBatch;

    /**
     * Set by setActive; when false, every target is treated as type 1 and no labels are made.
     */
    public boolean showLabels;

    /**
     * Alpha passed to the BlendingAttribute put on each target's material; createResources sets it
     * to 1.
     */
    public float opacity;
    public SpriteBatch backgroundBatch;


    @Override
    public final void createResources() {
        super.createResources();
        opacity = 1.0f;
        // The camera is built before anything else that depends on it, because updateTargets
        // projects every target through it.
        resetCamera();
        environment = new Environment();
        // Ambient light is zero, so models are lit only by the directional lights below.
        environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0f, 0f, 0f, 0f));


        keyLight = new DirectionalLight();
        keyLight.set(0.8f, 0.8f, 0.8f, 6f, 3f, -8f);
        fillLight = new DirectionalLight();
        fillLight.set(0.8f, 0.8f, 0.8f, -3f, 3f, -8f);
        // The back light's direction comes from the screen size with integer division; for
        // example, 1080×1920 gives (-540, -960, 0).
        DirectionalLight backLight = new DirectionalLight();
        backLight.set(0.8f, 0.8f, 0.8f, -Gdx.graphics.getWidth() / 2,
                -Gdx.graphics.getHeight() / 2, 0);


        // each light goes into the attribute of its kind, created on first use
        BaseLight[] sceneLights = {keyLight, fillLight, backLight};
        // All three lights here are DirectionalLight, so they all land in one
        // DirectionalLightsAttribute; a BaseLight of any kind other than the three handled ones
        // throws GdxRuntimeException.
        for (BaseLight light : sceneLights) {
            if (light instanceof DirectionalLight) {
                DirectionalLightsAttribute attribute =
                        (DirectionalLightsAttribute) environment.get(DirectionalLightsAttribute.Type);
                if (attribute == null) {
                    attribute = new DirectionalLightsAttribute();
                    environment.set(attribute);
                }
                attribute.lights.add((DirectionalLight) light);
            } else if (light instanceof PointLight) {
                PointLightsAttribute attribute =
                        (PointLightsAttribute) environment.get(PointLightsAttribute.Type);
                if (attribute == null) {
                    attribute = new PointLightsAttribute();
                    environment.set(attribute);
                }
                attribute.lights.add((PointLight) light);
            } else {
                if (!(light instanceof SpotLight)) {
                    throw new GdxRuntimeException("Unknown light type");
                }
                SpotLightsAttribute attribute =
                        (SpotLightsAttribute) environment.get(SpotLightsAttribute.Type);
                if (attribute == null) {
                    attribute = new SpotLightsAttribute();
                    environment.set(attribute);
                }
                attribute.lights.add((SpotLight) light);
            }
        }

        modelBatch = new ModelBatch();
        renderables = new Array<>();
        backgroundBatch = new SpriteBatch();

        uiBatch = new SpriteBatch();

        labels = new ArrayList();


        // Each material is shared by every target of its type; updateTargets sets a
        // BlendingAttribute on it each time a model is built.
        defaultMaterial = new Material(
                ColorAttribute.createDiffuse(DEFAULT_COLOR),
                new ColorAttribute(ColorAttribute.Specular, DEFAULT_COLOR));
        alternateMaterial = new Material(
                ColorAttribute.createDiffuse(Color.GRAY));
        warningMaterial = new Material(
                ColorAttribute.createDiffuse(Color.RED));

        FreeTypeFontGenerator fontGenerator = new FreeTypeFontGenerator(
                Gdx.files.internal("fonts/Roboto.TTF"));
        FreeTypeFontGenerator.FreeTypeFontParameter fontParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // Font size scales with screen width by integer division; for example, a 1080-pixel-wide
        // screen gives 43-pixel glyphs.
        fontParameter.size = Gdx.graphics.getWidth() / 25;
        fontParameter.color = Color.BLACK;
        fontParameter.borderWidth = 3.0f;
        fontParameter.borderColor = Color.WHITE;
        smallFont = fontGenerator.generateFont(fontParameter);
        // The generator is only needed to create the font, so it is disposed straight away; the
        // BitmapFont itself is disposed in releaseResources.
        fontGenerator.dispose();


        FreeTypeFontGenerator fontGeneratorLarge = new FreeTypeFontGenerator(
                Gdx.files.internal("fonts/Roboto.TTF"));
        FreeTypeFontGenerator.FreeTypeFontParameter largePar = new FreeTypeFontGenerator.FreeTypeFontParameter();
        largePar.size = Gdx.graphics.getWidth() / 25;
        largePar.color = Color.LIGHT_GRAY;
        largePar.borderWidth = 3.0f;
        // The border colour is taken from the small font's text colour, which is black, giving
        // light-grey text with a black outline.
        largePar.borderColor = fontParameter.color;
        largeFont = fontGeneratorLarge.generateFont(largePar);
        fontGeneratorLarge.dispose();


        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        int color = Color.rgba8888(Color.WHITE);

        pixmap.drawPixel(0, 0, color);
        shadowTexture = new Texture(pixmap);
        // The pixmap is no longer needed once the texture has been created from it.
        pixmap.dispose();

        spriteBatch = new SpriteBatch();
        Texture t = new Texture(Gdx.files.internal("near_by_object.png"));
        nearbySprite = new Sprite(t);
        nearbySprite.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Resources res = ((GdxActivityAdapter) Gdx.app).getContext().getResources();
        // The sprite is square: both sides use the same dimension resource, in pixels.
        nearbySprite.setSize(res.getDimensionPixelSize(R.dimen.near_by_object_size),
                res.getDimensionPixelSize(R.dimen.near_by_object_size));
        backgroundTexture = new Texture("scanner_bg.png");
        // This must run after super.createResources(), because it reads settings and initialBounds from the
        // base class.
        studOverlay = new StudCenterOverlay(settings, initialBounds);
    }

    @Override
    public final void resume() {
        super.resume();
    }


    public final void update(float delta) {

    }

    @Override
    public final void draw() {
        super.draw();
        backgroundBatch.begin();
        backgroundBatch.draw(backgroundTexture, 0, 0,
                Gdx.graphics.getWidth(),
                Gdx.graphics.getHeight());
        backgroundBatch.end();

        // Everything drawn after this is clipped to the base class's bounds until the scissor test
        // is turned off at the end. bounds.top is passed as the scissor's y origin, and the
        // absolute value keeps the height non-negative even if the Rect's bottom is above its top.
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor(bounds.left, bounds.top,
                bounds.width(), Math.abs(bounds.height()));

        backgroundBatch.begin();

        if (activeSprite != null) {
            // The stored offsets are used as x then y, matching how updateTargets assigns them.
            backgroundBatch.draw(activeSprite, spriteOffsetY, spriteOffsetX, activeSprite.getWidth(),
                    activeSprite.getHeight());
        }
        backgroundBatch.end();

        modelBatch.begin(camera);
        modelBatch.render(renderables, environment);
        modelBatch.end();
        // visible comes from the base class; the overlay itself also returns early unless a stud
        // was found.
        if (visible) {
            studOverlay.draw();
        }

        // Turning the scissor test off keeps later drawing in the frame unclipped.
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    }

    @Override
    public final void onLayout(Rect viewport, Rect screenBounds) {
        super.onLayout(viewport, screenBounds);
        // The camera is rebuilt and every target dropped because model positions and sizes were
        // projected through the old camera and screen size.
        resetCamera();
        clearTargets();
        StudCenterOverlay studOverlay = this.studOverlay;
        // studOverlay is null until createResources has run.
        if (studOverlay != null) {
            studOverlay.bounds = screenBounds;
            studOverlay.topY = screenBounds.top;
            // Subtracting the sprite's height keeps the bottom stud marker inside the new bounds.
            studOverlay.bottomY = screenBounds.bottom - studOverlay.studSprite.getHeight();
        }
    }

    @Override
    public final void releaseResources() {
        // Each ModelInstance was made from its own Model built in updateTargets, so the models are
        // disposed before the list is cleared.
        for (int i = 0; i < renderables.size; i++) {
            renderables.get(i).model.dispose();
        }
        renderables.clear();
        modelBatch.dispose();
        backgroundBatch.dispose();
        uiBatch.dispose();
        smallFont.dispose();
        largeFont.dispose();
        backgroundTexture.dispose();
        shadowTexture.dispose();
        spriteBatch.dispose();
        Texture t = nearbySprite.getTexture();
        if (t != null)
            t.dispose();
        studOverlay.shapes.dispose();
        studOverlay.batch.dispose();
    }

    @Override
    public final void reset() {
        clearTargets();
    }

    @Override
    public final void setActive(boolean showLabels) {
        // Takes effect on the next updateTargets call; models already built keep their material
        // and labels.
        this.showLabels = showLabels;
    }

    @Override
    public final void updateTargets(Context context, List targets) {
        // The stud overlay is hidden first so that it stays hidden when the view is not PLAYING.
        // Otherwise each target's updateTarget call overwrites studVisible and studX, so the last
        // target in the list decides both.
        studOverlay.studVisible = false;
        if (state != ViewState.PLAYING)
            return;

        // A null list just empties the scene; a non-null list replaces it entirely, because
        // clearTargets runs before the loop.
        if (targets == null) {
            clearTargets();

        } else {
            clearTargets();
            // The raw List must hold TargetRequest objects; any other element throws
            // ClassCastException here.
            for (TargetRequest tr : (List<TargetRequest>) targets) {
                InwallImagingTarget t = tr.target;

                studOverlay.updateTarget(t, showLabels);
                float xPos = (float) t.getxPosCm();
                float yPos = (float) t.getyPosCm();
                // The angle is negated and wrapped into degrees; for example, 30 becomes 330 and
                // -30 becomes 30.
                float angle = (-(float) t.getAngleDeg() + 360f) % 360f;
                t.getzPosCm();
                // With labels off, every target is drawn as type 1, which means defaultMaterial at
                // scale 1.5.
                int materialType = showLabels ? t.getType() : 1;
                if (state != ViewState.PLAYING)
                    continue;
                LabelBuilder builder = new LabelBuilder();
                DisplayMetrics metrics = ((GdxActivityAdapter) Gdx.app).getContext().getResources().getDisplayMetrics();
                Material mat;
                float scale;
                // The type picks a material and a width in centimetres. Type 1 is default at 1.5,
                // types 2 and 3 are gray at 3.8, type 4 is red at 3.8, type 5 is the nearby sprite
                // with no model, and anything else is default at 3.8.
                switch (materialType) {
                    case 1:
                        mat = defaultMaterial;
                        scale = 1.5f;
                        break;
                    case 2:
                    case 3:
                        mat = alternateMaterial;
                        scale = 3.8f;
                        break;
                    case 4:
                        mat = warningMaterial;
                        scale = 3.8f;
                        break;
                    case 5:
                        // shown as a sprite instead of a model
                        activeSprite = nearbySprite;
                        mat = null;
                        scale = 1.5f;
                        break;
                    default:
                        mat = defaultMaterial;
                        scale = 3.8f;
                        break;
                }
                // Target offsets are converted from centimetres to pixels using the display's dpi
                // for each axis.
                double yCm = DimensionsUtils.cmToPixels(yPos, metrics.ydpi);
                double xCm = DimensionsUtils.cmToPixels(xPos, metrics.xdpi);

                if (mat != null) {
                    // The model's screen width is found by projecting two points at the near
                    // plane, the origin and a point scale-centimetres-worth of pixels along x, and
                    // taking the distance between their screen x values.
                    Vector3 v = new Vector3(0, 0, camera.near);
                    camera.project(v);
                    float zeroX = v.x;
                    double widthCm = DimensionsUtils.cmToPixels(scale, metrics.xdpi);
                    v.x = (float) widthCm;
                    v.y = 0;
                    v.z = camera.near;
                    camera.project(v);
                    // distance from screen start
                    float width = Math.abs(v.x - zeroX);

                    // set replaces any earlier BlendingAttribute on the shared material, so every
                    // model using it gets the current opacity.
                    mat.set(new BlendingAttribute(opacity));
                    ModelInstance renderable = new ModelInstance(builder.build(width, 4 * bounds.width(),
                            context.getResources().getBoolean(R.bool.isTablet) ?
                            // for tablet:
                            1f :
                            // for phone:
                            0f,
                    mat));
                    Matrix4 transform = renderable.transform;
                    // Types other than 0 and 1 are tilted 5 degrees about the x axis before the z
                    // rotation by angle.
                    if (materialType != 1 && materialType != 0) {
                        transform.rotate(1, 0, 0, 5);
                        renderable.calculateTransforms();
                    }
                    transform.rotate(0, 0, 1, angle);
                    renderable.calculateTransforms();

                    // The centre is the screen centre shifted by the target's pixel offsets, then
                    // projected through the camera.
                    Vector3 center = new Vector3((float) (xCm + Gdx.graphics.getWidth() / 2f),
                            (float) (yCm + Gdx.graphics.getHeight() / 2f),
                            camera.near);
                    camera.project(center);
                    float xPos2 = center.x;
                    float yPos2 = center.y;
                    // translation part of the transform
                    transform.val[12] = xPos2;
                    transform.val[13] = yPos2;
                    // z is pinned to 0, while the rotation entries set above are kept.
                    transform.val[14] = 0f;
                    renderable.calculateTransforms();

                    renderables.add(renderable);
                    if (showLabels) {
                        // tr.index is used as a string resource id for the label text.
                        String label = ((GdxActivityAdapter) Gdx.app).getContext().getString(tr.index);
                        GlyphLayout bounds = new GlyphLayout(smallFont, label);
                        float labelWidth = bounds.width;
                        float labelHeight = bounds.height;
                        // Shifting by half the measured text size centres the label on the
                        // target's projected position.
                        center.x -= labelWidth / 2;
                        center.y -= labelHeight / 2;
                        TextLabel tl = new TextLabel(label, center);
                        labels.add(tl);
                    }
                }
                // Only type 5 leaves mat null, and it has just set activeSprite, so this branch
                // places the nearby sprite centred on the target.
                if (mat == null && activeSprite != null) {
                    // the origin is left/bottom
                    float offsetX = (float) (xCm + Gdx.graphics.getWidth() / 2f - activeSprite.getWidth() / 2f);
                    // Here yCm is subtracted, whereas for models it is added. For example, on a
                    // 1080×1920 screen with a 100-pixel sprite and zero offsets, the sprite lands
                    // at (490, 910).
                    float offsetY = (float) (Gdx.graphics.getHeight() / 2f - yCm - activeSprite.getHeight() / 2f);
                    spriteOffsetY = offsetX;
                    spriteOffsetX = offsetY;
                }
            }
        }
    }

    public final void clearTargets() {
        // The null checks cover calls made before createResources has created the lists; the
        // models are disposed because each was built for a single instance.
        if (renderables != null) {
            for (int i = 0; i < renderables.size; i++) {
                renderables.get(i).model.dispose();
            }
            renderables.clear();
        }
        if (labels != null)
            labels.clear();

        // This hides the sprite in draw until updateTargets sets it again.
        activeSprite = null;
    }

    @Override
    public final void setContainer(TutorialSettings settings) {
        this.settings = settings;
        // studOverlay is dereferenced without a check, so createResources must have run before
        // this is called.
        this.studOverlay.settings = settings;

    }

    public final void resetCamera() {
        camera = new PerspectiveCamera(cameraFov, Gdx.graphics.getWidth(),
                Gdx.graphics.getHeight());
        // The camera sits just inside the far distance from the z=0 plane. For example, a
        // 1080-pixel-wide screen puts it at z 1079.99 with far 1080, so geometry at z 0 stays
        // within view.
        camera.position.set(0f, 0f, Gdx.graphics.getWidth() - 0.01f);
        camera.rotate(0f, 0f, 0f, 1f);

        camera.near = 1;
        camera.far = Gdx.graphics.getWidth();
        camera.update();

    }


}
