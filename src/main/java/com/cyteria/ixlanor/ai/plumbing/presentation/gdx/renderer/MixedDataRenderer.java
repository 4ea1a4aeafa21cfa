/*
 * Draws scan targets as translucent 3D shapes after RawDataRenderer's render, through a
 * perspective camera centered on the active area. setMixedData splits a hybrid result into raw
 * data and a target list. setTargets rebuilds one model per target, disposing the old ones, and
 * addTarget picks material, size and label by target type. In stud mode, render also draws the
 * label of the last added target at its position. Target updates are ignored unless the state is
 * PLAYING, and changing the active area rebuilds the camera and clears all targets.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.gdx.renderer;

import android.graphics.Rect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.GdxActivityAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.environment.PointLight;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.ixlanor.ai.sdk.cyteria.scan.targets.InwallImagingTarget;
import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.cyteria.HybridTargetResult;

import java.util.List;

public class MixedDataRenderer extends RawDataRenderer {

    private ModelBatch _modelBatch;
    private PerspectiveCamera _cam;
    private Environment _environment;
    /**
     * Each instance owns its own Model, so clearAll and dispose free the model before dropping the
     * instance.
     */
    private Array<ModelInstance> _targetsList;
    private Material _pipeMaterial, _studMaterial, _metalMaterial,_otherMaterial;
    private boolean _isStudsEnabled;
    private SpriteBatch _fontSpriteBatch;
    private BitmapFont _targetStringFont;
    /**
     * Label of the most recently added target only; each addTarget overwrites it and
     * _targetLocation.
     */
    private String _targetString;
    private Vector3 _targetLocation;
    private float _targetStringWidth;

    @Override
    public void create() {
        super.create();

        initCamera();
        initEnvironment();

        _modelBatch = new ModelBatch();
        _fontSpriteBatch = new SpriteBatch();
        // The font batch uses the 3D camera's matrix, so the label is placed in the same world
        // units as the target translation.
        _fontSpriteBatch.setProjectionMatrix(_cam.combined);

        _targetsList = new Array<>();

        _pipeMaterial = new Material(ColorAttribute.createDiffuse(Color.PURPLE));
        _studMaterial = new Material(ColorAttribute.createDiffuse(Color.ORANGE));
        _metalMaterial = new Material(ColorAttribute.createDiffuse(Color.LIGHT_GRAY));
        _otherMaterial = new Material(ColorAttribute.createDiffuse(Color.CYAN));

        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/Roboto.TTF"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // Font size is a twentieth of the surface width, for example 54 px on a 1080 px wide
        // screen.
        parameter.size = Gdx.graphics.getWidth() / 20;
        parameter.color = Color.WHITE;
        parameter.borderWidth = 3;
        parameter.borderColor = Color.BLACK;
        parameter.borderStraight = false;//true for no rounded corners
        _targetStringFont = generator.generateFont(parameter);
        // The generator is needed only to build the font, so it is freed right away.
        generator.dispose();

        _targetString = "";
        _targetStringWidth = 0;
        _targetLocation = new Vector3();
        _isStudsEnabled = false;
    }


    private void initCamera() {
        _cam = new PerspectiveCamera(57, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        // The camera x centers on the active area as -(W - w)/2 + left, with integer division. For
        // W = 1080 and an 800 px area at left 100, this gives -140 + 100 = -40.
        _cam.position.set(-(Gdx.graphics.getWidth() - _activeAreaRect.width())/2 + _activeAreaRect.left, 0, 0.7412f * Gdx.graphics.getWidth());
        _cam.lookAt(-(Gdx.graphics.getWidth() - _activeAreaRect.width())/2 + _activeAreaRect.left, 0,0);
        // The far plane equals the camera's distance, so geometry behind the z = 0 plane is
        // clipped.
        _cam.near = 1f / Gdx.graphics.getWidth();
        _cam.far = 0.7412f * Gdx.graphics.getWidth();
        // update recomputes combined, which the font batch takes, so it has to run before
        // setProjectionMatrix.
        _cam.update();
    }



    private void initEnvironment() {
        _environment = new Environment();
        _environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.4f, 0.4f, 0.4f, 1f));
        _environment.add(new DirectionalLight().set(0.8f, 0.8f, 0.8f, -1f, -0.8f, -0.2f));
        PointLight pointLight = new PointLight();
        pointLight.setPosition(0f, 0f, 5f);
        pointLight.setColor(Color.PURPLE);
        pointLight.setIntensity(60f);
        _environment.add(pointLight);
    }


    @Override
    public void render() {
        super.render();

        // The scissor test is on only for the 3D pass and is turned off before labels are drawn.
        Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
        _modelBatch.begin(_cam);
        _modelBatch.render(_targetsList, _environment);
        _modelBatch.end();
        Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);

        // Labels are drawn only in stud mode, the only mode where targets keep their real types.
        if (_isStudsEnabled) {
            _fontSpriteBatch.begin();
            _targetStringFont.draw(_fontSpriteBatch, _targetString, _targetLocation.x - _targetStringWidth / 2f, _targetLocation.y);
            _fontSpriteBatch.end();
        }
    }


    @Override
    public void dispose() {
        super.dispose();

        // Needs create to have run, since _targetsList is null before it.
        for (int i = 0; i < _targetsList.size; i++) {
            ModelInstance currModelInst = _targetsList.get(i);
            currModelInst.model.dispose();
        }
        _targetsList.clear();
        _modelBatch.dispose();
        _fontSpriteBatch.dispose();
        _targetStringFont.dispose();
    }


    private void clearAll() {
        // Guards calls made before create, such as setActiveAreaRect calling clear early.
        if (_targetsList == null) return;
        for (int i = 0; i < _targetsList.size; i++) {
            ModelInstance currModelInst = _targetsList.get(i);
            currModelInst.model.dispose();
        }
        _targetsList.clear();
        // Resets the drawn label to the empty-string resource.
        _targetString = ((GdxActivityAdapter)Gdx.app).getContext().getString(R.string.empty_string);
    }


    @Override
    public void setMixedData(HybridTargetResult mixedData) {
        // Raw data goes up first, then targets; mixedData and its pipe result must be non-null.
        setRawData(mixedData._rawImageResult);
        setTargets(mixedData._pipeImageResult.getTargets());
    }


    @Override
    public void setTargets(List<InwallImagingTarget> list) {
        // Data arriving before create or while paused is dropped, not queued.
        if (_state != STATE.PLAYING) return;
        // A null list clears all targets; an empty list also clears them and adds none.
        if (list == null)
            removeTargets();
        else {
            clearAll();
            for (InwallImagingTarget t : list) {
                // The sensor axes are swapped, so sensor y drives screen x, scaled by the ratio
                // width / |height|. For example, y=20 cm in an 800x400 area gives 5 * 2 = 10.
                final float yPosition = ((float)t.getyPosCm() / 4f) * (_activeAreaRect.width() / (float) Math.abs(_activeAreaRect.height()));
                // Sensor x maps to screen y as a quarter of its centimetres, and the angle's sign
                // is dropped.
                final float xPosition = (float) t.getxPosCm() / 4f;
                final float angle = Math.abs((float)t.getAngleDeg());
                // Outside stud mode every target is built as type 1, the pipe or wire cylinder.
                if(_isStudsEnabled)
                    addTarget(yPosition, xPosition, (float)t.getzPosCm() / 100f, angle, t.getType());
                else addTarget(yPosition, xPosition, (float)t.getzPosCm() / 100f, angle, 1);
            }
        }
    }

    private void addTarget(float x, float y, float z, float angle, int type) {
        if (_state != STATE.PLAYING) return;

        ModelBuilder modelBuilder = new ModelBuilder();

        int descriptionResourceId = R.string.empty_string;

        Material material;
        float targetRadius;
        // Type 1 and unknown types get the pipe material at a sixth of the area width. Types 2 and
        // 3 are wooden studs and type 4 a metal stud, both at about half the width. Type 5 is
        // other, with zero size. Unknown types keep the empty label.
        switch(type){
            case 1:
                descriptionResourceId = R.string.target_type_pipe_wire;
                material = _pipeMaterial;
                targetRadius = _activeAreaRect.width() * 0.1666f;
                break;
            case 2:
            case 3:
                descriptionResourceId = R.string.target_type_wooden_stud;
                material = _studMaterial;
                targetRadius = _activeAreaRect.width() * 0.49980003f;
                break;
            case 4:
                descriptionResourceId = R.string.target_type_metal_stud;
                material = _metalMaterial;
                targetRadius = _activeAreaRect.width() * 0.49980003f;
                break;
            case 5:
                descriptionResourceId = R.string.target_type_other;
                material= _otherMaterial;
                targetRadius = 0f;
                break;
            default:
                material = _pipeMaterial;
                targetRadius = _activeAreaRect.width() * 0.1666f;
        }

        _targetString = ((GdxActivityAdapter)Gdx.app).getContext().getString(descriptionResourceId);
        GlyphLayout layout = new GlyphLayout(_targetStringFont, _targetString);
        _targetStringWidth =  layout.width;

        // Sets 0.75 opacity on the shared material, so all targets of a type share the same
        // blending.
        material.set(new BlendingAttribute(0.75f));

        // Type 5 gets a flattened sphere a sixth of the area wide and 5 units deep. Other types
        // get a 16-sided cylinder four area widths long, sized by targetRadius across and about a
        // sixth of the width deep.
        final Model sphereModel = type == 5 ?
                modelBuilder.createSphere(_activeAreaRect.width() * 0.1666f, _activeAreaRect.width() * 0.1666f, 5f, 16, 16,
                        material, VertexAttributes.Usage.Position | VertexAttributes.Usage.Normal ) :
            modelBuilder.createCylinder(targetRadius, _activeAreaRect.width() * 4, _activeAreaRect.width() * 0.166f, 16, material,
                        VertexAttributes.Usage.Position | VertexAttributes.Usage.Normal);

        ModelInstance target = new ModelInstance(sphereModel);
        // Every type except 0 and 1 is tilted 5 degrees about X.
        if(type != 1 && type != 0){
            target.transform.rotate(1,0,0,5);
            target.calculateTransforms();
        }
        // The turn is added to the tilt above. ModelBuilder cylinders run along Y, so the
        // +90 turn lays angle 0 along X.
        target.transform.rotate(0,0,1,angle + 90);
        target.calculateTransforms();
        // x is scaled by half the area width, shifted into the area like the camera, then moved
        // left by 0.7 of the size; y scales by the area height. For a 1080 px surface, an 800 px
        // area at left 100 and x = 2, a pipe of size 133.28 lands at 800 - 140 + 100 - 93.3 =
        // 666.7.
        target.transform.setTranslation( _activeAreaRect.width() * x / 2  + (_activeAreaRect.width() - Gdx.graphics.getWidth()) / 2
                + _activeAreaRect.left - targetRadius * 0.7f,
                Math.abs(_activeAreaRect.height()) * y,
                 0.35f * Gdx.graphics.getWidth() / 2);
        target.calculateTransforms();

        _targetsList.add(target);
        // Saves this target's position for the label drawn in render.
        target.transform.getTranslation(_targetLocation);
    }


    private void removeTargets() {
        clearAll();
    }

    @Override
    public void clear() {
        // Runs RawDataRenderer's clear, then drops all targets and the label.
        super.clear();
        removeTargets();
    }


    @Override
    public void setStudsEnabled(boolean enabled) {
        _isStudsEnabled = enabled;
    }


    @Override
    public void setActiveAreaRect(Rect rect) {
        // The camera depends on the area, so it is rebuilt; the font batch exists only after
        // create.
        super.setActiveAreaRect(rect);
        initCamera();
        if (_fontSpriteBatch != null)
            _fontSpriteBatch.setProjectionMatrix(_cam.combined);
        // Targets placed for the previous area are dropped rather than moved.
        clear();
    }
}
