/*
 * Renders scan targets as a libGDX scene on top of an Android view. create() builds the camera,
 * lights, textures, materials and fonts once. setTargets() turns each reported target into a
 * purple, orange, gray or cyan cylinder model, or, for type 5, into a screen-space marker sprite.
 * render() draws a full-screen gradient and then, clipped to the active area, the marker and the
 * cylinders. Changing the active area rebuilds the camera and drops all targets, so the caller
 * must send targets again afterwards. Work is skipped unless the inherited state is PLAYING.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.gdx.renderer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import androidx.core.util.Pair;
import android.util.DisplayMetrics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.GdxActivityAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.ixlanor.ai.sdk.cyteria.scan.targets.InwallImagingTarget;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.gdx.model.ParallaxLayer;
import com.cyteria.ixlanor.ai.plumbing.utils.DimensionsUtils;

import java.util.ArrayList;
import java.util.List;

public class TargetsRenderer extends BaseWallbotRenderer {

    private Texture _backgroundImage;

    private Texture _gridImage;

    private Vector2 _backgroundSpeed;

    private ParallaxLayer _gridLayer;


    private Texture _bgGridImage;

    private ParallaxLayer _bgGridLayer;

    /**
     * Pixel offset built up by moveBackground(); stored as an int, so fractional moves are
     * truncated.
     */
    private int _backgroundXoffset;

    private int _backgroundYoffset;

    private PerspectiveCamera _cam;

    private SpriteBatch _fontSpriteBatch;

    private SpriteBatch _spriteBatch;

    private SpriteBatch _debugSpriteBatch;

    private Texture _debugTexture;

    private ModelBatch _modelBatch;

    private Environment _environment;

    private DirectionalLight _lightA;

    private DirectionalLight _lightB;

    private DirectionalLight _lightC;

    private Material _pipeMaterial;

    private Material _studMaterial;

    private Material _metalMaterial;

    private Material _otherMaterial;

    private String _otherString;

    private float _opacity;

    private float _nearByObjectTargetX;

    private float _nearByObjectTargetY;

    /**
     * Null means no marker is drawn; addTarget() sets it to _nearByObjectImage when a type 5
     * target arrives, and clearAll() resets it to null.
     */
    private Sprite _nearByObjectTarget;

    private Sprite _nearByObjectImage;

    /**
     * Each instance holds its own Model, built per target, so every entry's model must be disposed
     * before the list is cleared.
     */
    private Array<ModelInstance> _targetsList;

    /**
     * Label text paired with the world position of its target, shifted by half the text size so it
     * sits centred on the target.
     */
    private List<Pair<String,Vector3>> _targetsText;

    private BitmapFont _targetStringFont;

    private BitmapFont _otherTargetStringFont;

    private boolean _isStudsEnabled;

    /**
     * Vertical field of view in degrees, read each time initCamera() rebuilds the camera.
     */
    private float _cameraAngle = 67f;

    private static Color COLOR_PURPLE = new Color(0x7718b4ff);

    private Texture _bgGradient;

    @Override
    public void create() {
        super.create();
        //********CAMERA INIT********
        initCamera();
        // The environment reads the screen size for one light's direction, and the background
        // textures come from string resources, so both need the app context that super.create()
        // sets up.
        initEnvironment();
        initBackground();

        _modelBatch = new ModelBatch();
        _spriteBatch = new SpriteBatch();
        _fontSpriteBatch = new SpriteBatch();
        _targetsList = new Array<>();
        _targetsText = new ArrayList<>();

        _pipeMaterial = new Material(ColorAttribute.createDiffuse(COLOR_PURPLE), ColorAttribute.createSpecular(COLOR_PURPLE));
        _studMaterial = new Material(ColorAttribute.createDiffuse(Color.ORANGE));
        _metalMaterial = new Material(ColorAttribute.createDiffuse(Color.LIGHT_GRAY));
        _otherMaterial = new Material(ColorAttribute.createDiffuse(Color.CYAN));

        FreeTypeFontGenerator fontGenerator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/Roboto.TTF"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // Font size scales with screen width; on a 1080 px wide screen, 1080 / 25 gives a 43 px
        // glyph size.
        parameter.size = Gdx.graphics.getWidth() / 25;
        parameter.color = Color.WHITE;
        parameter.borderWidth = 3f;
        parameter.borderColor = Color.BLACK;
        parameter.borderStraight = false;
        _targetStringFont = fontGenerator.generateFont(parameter);
        // The generator is needed only to bake the font, so it is released at once; the BitmapFont
        // stays valid.
        fontGenerator.dispose();

        FreeTypeFontGenerator otherFontGenerator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/Roboto.TTF"));
        FreeTypeFontGenerator.FreeTypeFontParameter otherParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        otherParameter.size = Gdx.graphics.getWidth() / 25;
        otherParameter.color = Color.BLUE;
        otherParameter.borderWidth = 3f;
        otherParameter.borderColor = Color.WHITE;
        otherParameter.borderStraight = false;
        _otherTargetStringFont = otherFontGenerator.generateFont(otherParameter);
        otherFontGenerator.dispose();

        _opacity = 1;

        // Label shown for type 5 targets, looked up once here rather than on each update.
        _otherString = ((GdxActivityAdapter)Gdx.app).getContext().getString(R.string.target_type_other);


        // A single black pixel that can be stretched to fill any rectangle.
        Pixmap pixmap = new Pixmap( 1, 1, Pixmap.Format.RGBA8888 );
        pixmap.drawPixel( 0, 0, Color.rgba8888(Color.BLACK) );

        _debugTexture = new Texture( pixmap );
        pixmap.dispose();

        _debugSpriteBatch = new SpriteBatch();

        Texture nearByObjectTargetTexture = new Texture(Gdx.files.internal("near_by_object.png"));
        _nearByObjectImage = new Sprite(nearByObjectTargetTexture);

        Context _context = ((GdxActivityAdapter)Gdx.app).getContext();

        Resources resources = _context.getResources();
        int width = resources.getDimensionPixelSize(R.dimen.near_by_object_size);
        int height = resources.getDimensionPixelSize(R.dimen.near_by_object_size);

        // The same dimension resource sets both width and height, so the marker is always square.
        _nearByObjectImage.setSize(width, height);

        _bgGradient = new Texture("scanner_bg.png");
    }

    private void initBackground() {
        String backgroundFileName = ((GdxActivityAdapter)Gdx.app).getContext().getString(R.string.gdx_background_file);
        _backgroundImage = new Texture(backgroundFileName);

        String gridImageName = ((GdxActivityAdapter)Gdx.app).getContext().getString(R.string.grid_image_name);
        _gridImage = new Texture(gridImageName + ".png");
        // Parallax ratio (1,1) moves the grid one pixel per pixel of offset, and start position
        // (0,0) anchors it at the screen corner.
        _gridLayer = new ParallaxLayer(new TextureRegion(_gridImage), new Vector2(1, 1), new Vector2(0, 0));
        _backgroundSpeed = new Vector2(0f,0f);

        String bgGridImageName = ((GdxActivityAdapter)Gdx.app).getContext().getString(R.string.bg_grid_image_name);
        _bgGridImage = new Texture(bgGridImageName + ".png");
        _bgGridLayer = new ParallaxLayer(new TextureRegion(_bgGridImage), new Vector2(1, 1), new Vector2(0, 0));
    }

    private void initCamera() {
        _cam = new PerspectiveCamera(_cameraAngle, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // The camera sits one screen width in front of the origin plane where the targets lie, and
        // far is set to that same distance.
        _cam.position.set(0f, 0f, Gdx.graphics.getWidth());
        _cam.lookAt(0, 0, 0);
        _cam.near = 1f;
        _cam.far = Gdx.graphics.getWidth();
        _cam.update();
    }

    private void initEnvironment() {
        _environment = new Environment();
        _environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.4f, 0.4f, 0.4f, 1f));
        _lightA = new DirectionalLight().set(0.8f, 0.8f, 0.8f, 6f, 3f, -8f);
        _lightB = new DirectionalLight().set(0.8f, 0.8f, 0.8f, -3f, 3f, -8f);
        // The third light points from screen centre back toward the origin, so its direction
        // changes with display size.
        _lightC = new DirectionalLight().set(0.8f, 0.8f, 0.8f, -Gdx.graphics.getWidth() / 2, -Gdx.graphics.getHeight() / 2, 0f);
        _environment.add(_lightA, _lightB, _lightC);
    }

    @Override
    public void render() {
        super.render();

        _spriteBatch.begin();
        // The gradient is drawn before scissoring is enabled, so it covers the whole screen and
        // not only the active area.
        _spriteBatch.draw(_bgGradient,0, 0 , Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        _spriteBatch.end();

        // Everything up to glDisable is clipped to _activeAreaRect; the height is taken as an
        // absolute value so a rect whose bottom is above its top still gives a positive size.
        Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
        // limit drawing to the active area
        Gdx.gl.glScissor(_activeAreaRect.left,
                _activeAreaRect.top, _activeAreaRect.width(), Math.abs(_activeAreaRect.height()));

        _spriteBatch.begin();

        if (_nearByObjectTarget != null){
            _spriteBatch.draw(_nearByObjectTarget, _nearByObjectTargetX, _nearByObjectTargetY, _nearByObjectTarget.getWidth(), _nearByObjectTarget.getHeight());
        }

        _spriteBatch.end();

        // The models go in after the sprite batch has ended, so the cylinders are drawn over the
        // marker.
        _modelBatch.begin(_cam);
        _modelBatch.render(_targetsList, _environment);
        _modelBatch.end();

        Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);

    }

    private void renderBackgroundLayer(ParallaxLayer layer, float offsetX, float offsetY) {

        // Java's % keeps the sign of the dividend, so the offset stays within one tile width. With
        // offsetX 250 and 100 px tiles it gives -50; with offsetX -250 it gives 50, and the step
        // below moves it to -50, so the first tile always starts at or left of the screen edge.
        float backgroundOffsetX = (-(offsetX  * layer.parallaxRatio.x) % layer.region.getRegionWidth());
        if (offsetX < 0) {
            backgroundOffsetX -= layer.region.getRegionWidth();
        }

        // When the speed is negative, one extra tile is added on the left so the strip still
        // covers the screen while it scrolls.
        if (_backgroundSpeed.x < 0) {
            backgroundOffsetX += -layer.region.getRegionWidth();
        }

        // The outer loop steps across columns and the inner loop steps up rows, tiling until the
        // screen width and height are covered.
        do {
            // Recomputed for every column because the inner loop has advanced the Y offset past
            // the screen height.
            float backgroundOffsetY = (-(offsetY  * layer.parallaxRatio.y) % layer.region.getRegionHeight());

            if (offsetY < 0) {
                backgroundOffsetY -= layer.region.getRegionHeight();
            }

            if (_backgroundSpeed.y < 0) {
                backgroundOffsetY += -layer.region.getRegionHeight();
            }

            do {
                _spriteBatch.draw(layer.region, layer.startPosition.x + backgroundOffsetX, layer.startPosition.y + backgroundOffsetY,layer.region.getRegionWidth() , layer.region.getRegionHeight());
                backgroundOffsetY += layer.region.getRegionHeight();
            } while (backgroundOffsetY < Gdx.graphics.getHeight());
            backgroundOffsetX += layer.region.getRegionWidth();
        } while (backgroundOffsetX < Gdx.graphics.getWidth());
    }

    @Override
    public void dispose() {
        _backgroundImage.dispose();
        _gridImage.dispose();
        _bgGridImage.dispose();
        _bgGradient.dispose();
        // The sprite does not own its texture, so the texture created in create() is released
        // through it.
        _nearByObjectImage.getTexture().dispose();

        // The models are built by this class and not by the batch, so each one must be disposed
        // here to free its GPU buffers.
        for (int i = 0; i < _targetsList.size; i++) {
            ModelInstance mi = _targetsList.get(i);
            mi.model.dispose();
        }
        _targetsList.clear();
        _modelBatch.dispose();
        _spriteBatch.dispose();
        _fontSpriteBatch.dispose();
        _targetStringFont.dispose();
        _otherTargetStringFont.dispose();

		_debugTexture.dispose();
		_debugSpriteBatch.dispose();
    }

    /**
     * Null checks let this run before create() has built the collections.
     */
    private void clearAll() {
        if (_targetsList != null) {
            for (int i = 0; i < _targetsList.size; i++) {
                ModelInstance mi = _targetsList.get(i);
                mi.model.dispose();
            }
            _targetsList.clear();
        }
        if (_targetsText != null)
            _targetsText.clear();

        _nearByObjectTarget = null;

    }

    @Override
    public void setTargets(List<InwallImagingTarget> targets) {

        if (_state != STATE.PLAYING)
            return;

        if (null == targets) {
            removeTargets();
        }
        else {
            // Each call replaces the whole set: old models are disposed and the label and marker
            // state are reset before the new list is built.
            clearAll();
            for (InwallImagingTarget target : targets) {

                float posX = (float) target.getxPosCm();
                float posY = (float) target.getyPosCm();

                // reverse the rotation direction, wrapped to 360
                float rotate = (-(float) target.getAngleDeg() + 360) % 360;

                // With studs off, every target is forced to type 1 and shown as a pipe, whatever
                // the sensor reported.
                int targetType = _isStudsEnabled ? target.getType() : 1;
                float posZ = (float)target.getzPosCm()/100;

                addTarget(posX, posY, posZ, rotate, targetType);
            }
        }

    }

    private void addTarget(float posX, float posY, float posZ, float rotate, int targetType) {
        if (_state != STATE.PLAYING)
            return;

        ModelBuilder modelBuilder = new ModelBuilder();
        // The default of 3.8 cm is the on-screen width for studs, metal and unknown types; pipes
        // and the marker use 1.5 cm.
        float length = 3.8f;
        Material targetMaterial = null;
        int textRes = R.string.empty_string;
        DisplayMetrics metrics = ((GdxActivityAdapter)Gdx.app).getContext().getResources().getDisplayMetrics();
        // Type 5 leaves targetMaterial null, so no cylinder is built and only the marker position
        // is set below. Type 0 and any unlisted value fall to the default and are drawn like
        // pipes, but without a label string.
        switch (targetType) {
            case 1: //pipe
                textRes = R.string.target_type_pipe_wire;
                length = 1.5f;
                targetMaterial = _pipeMaterial;
                break;
            case 2: //stud
            case 3:
                textRes = R.string.target_type_wooden_stud;
                targetMaterial = _studMaterial;
                break;
            case 4: //metal
                textRes = R.string.target_type_metal_stud;
                targetMaterial = _metalMaterial;
                break;
            case 5: //other
                textRes = R.string.target_type_other;
                _nearByObjectTarget = _nearByObjectImage;
                length = 1.5f;
                break;
            default:
                targetMaterial = _pipeMaterial;
                break;
        }

        double yPosPixels = DimensionsUtils.cmToPixels(posY, metrics.ydpi);
        double xPosPixels = DimensionsUtils.cmToPixels(posX, metrics.xdpi);

        if (targetMaterial != null) {
            // The width in world units is found by unprojecting two points on the near plane:
            // screen x 0 and screen x equal to the width in pixels. The distance between them is
            // the world size of that on-screen span.
            Vector3 cameraNearPos = new Vector3(0, 0, _cam.near);
            _cam.unproject(cameraNearPos);
            float cameraPosX = cameraNearPos.x;

            cameraNearPos.x = (float) DimensionsUtils.cmToPixels(length, metrics.xdpi);
            cameraNearPos.y = 0;
            cameraNearPos.z = _cam.near;
            _cam.unproject(cameraNearPos);
            float zoom = cameraNearPos.x;
            float size = Math.abs(zoom - cameraPosX);

            // The material is shared by all targets of its type, so this overwrites the blend
            // setting for all of them.
            targetMaterial.set(new BlendingAttribute(_opacity));

            Model model = modelBuilder.createCylinder(
                    size,     //diameter
                    _activeAreaRect.width() * 4,              //height
                    0,
                    16,       //segments
                    targetMaterial,
                    Usage.Position | Usage.Normal);


            ModelInstance modelInstance = new ModelInstance(model);

            // Studs, metal and unknown types are tilted 5 degrees about X before the Z rotation;
            // types 0 and 1 are not.
            if (targetType != 1 && targetType != 0) {
                modelInstance.transform = modelInstance.transform.rotate(1, 0, 0, 5f);
                modelInstance.calculateTransforms();
            }

            //make target roteted
            modelInstance.transform.rotate(0, 0, 1, rotate);
            modelInstance.calculateTransforms();

            // Screen coordinates grow downward for unproject, so x = half the width + x pixels and
            // y = half the height + y pixels; a positive Y in cm moves the target down from the
            // centre.
            double posX2 = (Gdx.graphics.getHeight() / 2f) + yPosPixels;
            double posY2 = (Gdx.graphics.getWidth() / 2f) + xPosPixels;

            Vector3 targetPos = new Vector3((float) posY2, (float)posX2, _cam.near);
            _cam.unproject(targetPos);

            // Only X and Y are kept from the unprojected point; Z is pinned to 0 so every target
            // lies in the plane the camera looks at.
            modelInstance.transform.setTranslation(targetPos.x, targetPos.y, 0f);
            modelInstance.calculateTransforms();


            _targetsList.add(modelInstance);

            // Labels are kept only in stud mode, where types can differ; in pipe-only mode, every
            // target would read the same.
            if (_isStudsEnabled) {
                String textStr = ((GdxActivityAdapter) Gdx.app).getContext().getString(textRes);
                GlyphLayout layout = new GlyphLayout(_targetStringFont, textStr);
                float strW = layout.width;
                float strH = layout.height;
                targetPos.x = targetPos.x - strW / 2;
                targetPos.y = targetPos.y - strH / 2;
                Pair<String, Vector3> pair = new Pair<String, Vector3>(textStr, targetPos);
                _targetsText.add(pair);
            }
        }
        if (targetMaterial == null && _nearByObjectTarget != null) {
            // SpriteBatch coordinates grow upward, so the Y offset is subtracted here to match the
            // downward direction used for the cylinders; the sprite is then centred on that point.
            double posX2 = (Gdx.graphics.getWidth()/2f) + xPosPixels;
            double posY2 = (Gdx.graphics.getHeight()/2f) - yPosPixels;
            this._nearByObjectTargetX = (float)(posX2 - _nearByObjectTarget.getWidth() / 2);
            this._nearByObjectTargetY = (float)(posY2 - _nearByObjectTarget.getHeight() / 2);
        }
    }

    private void removeTargets() {
        clearAll();
    }

    @Override
    public void moveBackground(double xDirection, double yDirection) {
        if (_state != STATE.PLAYING)
            return;

        // Each unit of direction moves the background 6 px; compound assignment truncates to int,
        // so a move of 0.1 adds 0.6 and leaves an offset of 0 unchanged.
        int rate = 6;

        _backgroundXoffset += xDirection * rate;
        _backgroundYoffset += yDirection * rate;
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void clear() {
        removeTargets();
    }

    @Override
    public void setStudsEnabled(boolean isStudsEnabled) {
        _isStudsEnabled = isStudsEnabled;
    }

    @Override
    public void setOpacity(float opacity) {
    }
  
    @Override
    public void setActiveAreaRect(Rect activeAreaRect) {
        super.setActiveAreaRect(activeAreaRect);
        // Cylinder size and position depend on the camera and on the active area width, so
        // existing targets are dropped rather than left at stale positions.
        initCamera();
        clear();
    }
}
