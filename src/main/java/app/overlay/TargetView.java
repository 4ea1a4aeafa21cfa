/*
 * Renders scan targets as translucent 3D boxes or a flattened sphere over the scan image, with a
 * text label at the most recently added target. onScanResult passes the raw image to
 * processRawImage and the target list to updateTargets, which disposes the old models and builds
 * one ModelInstance per target through addTarget. The camera and the label batch both depend on
 * the viewport, so onLayout rebuilds the camera, passes its matrix to the batch and resets the
 * targets. The instances list owns its models: clearTargets and releaseResources each dispose
 * every model before emptying the list. Target updates do nothing unless state is PLAYING.
 */
package app.overlay;

import com.badlogic.gdx.backends.android.GdxActivityAdapter;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLES20;

import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.ixlanor.ai.sdk.cyteria.scan.rawdata.RawImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.targets.InwallImagingTarget;
import com.cyteria.ixlanor.ai.plumbing.R;

import java.util.Iterator;
import java.util.List;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ShortArray;
import com.badlogic.gdx.Gdx;

import app.info.CarrierInfo;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.PerspectiveCamera;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder.VertexInfo;

import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.DirectionalLightsAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.PointLightsAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.environment.PointLight;

import app.scanner.TargetRequest;

import com.badlogic.gdx.graphics.g3d.utils.shapebuilders.BaseShapeBuilder;
import com.badlogic.gdx.graphics.g3d.utils.shapebuilders.SphereShapeBuilder;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public final class TargetView extends ScanView {
  public PerspectiveCamera camera;

  /**
   * List of instances added to the world
   */
  public Array<ModelInstance> instances;
  public Environment environment;

  public Material targetMaterial;
  public Material sphereMaterial;
  public Material ringMaterial;
  public Material bubbleMaterial;

  public ModelBatch modelBatch;
  public BitmapFont labelFont;
  public SpriteBatch batch;
  public String labelText;
  public float labelWidth;
  public Vector3 labelPosition;
  public boolean labelVisible;

  @Override public void releaseResources() {
    super.releaseResources();

    for (int i = 0; i < instances.size; ++i) {
      Model model = instances.get(i).model;
      model.dispose();
    }

    instances.clear();
    modelBatch.dispose();
    batch.dispose();
    labelFont.dispose();
  }

  @Override public void createResources() {
    super.createResources();

    // Must come before the sprite batch below reads camera.combined.
    updateCamera();

    environment = new Environment();
    environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0f, 0f, 0f, 0f));
    DirectionalLight directionalLight = new DirectionalLight();
    directionalLight.set(0.8f, 0.8f, 0.8f, -1f, -0.8f, -0.2f);
    // A fresh Environment holds no light attributes, so the lookup returns null and a new
    // attribute is set before the light is added to it.
    DirectionalLightsAttribute directionalLights =
        (DirectionalLightsAttribute) environment.get(DirectionalLightsAttribute.Type);
    if (directionalLights == null) {
      directionalLights = new DirectionalLightsAttribute();
      environment.set(directionalLights);
    }
    directionalLights.lights.add(directionalLight);
    // A purple point light at z = 5 with intensity 60 shines on the models together with the
    // directional light; ambient light is zero.
    PointLight cameraLight = new PointLight();
    cameraLight.position.set(0f, 0f, 5f);
    ((Color) cameraLight.color).set(Color.PURPLE);
    cameraLight.intensity = 60f;
    PointLightsAttribute pointLights = (PointLightsAttribute) environment.get(PointLightsAttribute.Type);
    if (pointLights == null) {
      pointLights = new PointLightsAttribute();
      environment.set(pointLights);
    }
    pointLights.lights.add(cameraLight);

    modelBatch = new ModelBatch();

    batch = new SpriteBatch();
    // The batch gets the camera matrix as of this call; onLayout passes it the new matrix after
    // updateCamera builds a new camera.
    Matrix4 newProjectionMatrix = camera.combined;
    batch.setProjectionMatrix(newProjectionMatrix);

    instances = new Array<ModelInstance>();
    targetMaterial = new Material(ColorAttribute.createDiffuse(Color.PURPLE));
    sphereMaterial = new Material(ColorAttribute.createDiffuse(Color.ORANGE));
    ringMaterial = new Material(ColorAttribute.createDiffuse(Color.LIGHT_GRAY));
    bubbleMaterial = new Material(ColorAttribute.createDiffuse(Color.CYAN));
    FreeTypeFontGenerator setupGenerator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/Roboto.TTF"));
    FreeTypeFontGenerator.FreeTypeFontParameter setupParam = new FreeTypeFontGenerator.FreeTypeFontParameter();
    // The label size follows the screen width, for example 1080 px wide gives a 54 px font.
    setupParam.size = Gdx.graphics.getWidth() / 20;
    setupParam.color = Color.WHITE;
    setupParam.borderWidth = 3;
    setupParam.borderColor = Color.BLACK;
    labelFont = setupGenerator.generateFont(setupParam);
    setupGenerator.dispose();
    labelText = "";
    labelWidth = 0;
    labelPosition = new Vector3();
    labelVisible = false;
  }

  @Override public void draw() {
    super.draw();

    GLES20.glEnable(GLES20.GL_SCISSOR_TEST);

    Environment environment2 = environment;
    modelBatch.begin(camera);
    modelBatch.render(instances, environment2);
    modelBatch.end();

    GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    // The batch uses the camera's combined matrix, so labelPosition, taken from a model's world
    // translation, lands on that target; half of labelWidth is subtracted to center the text.
    if (labelVisible) {
      batch.begin();
      labelFont.draw(batch, labelText, labelPosition.x - labelWidth / 2, labelPosition.y);
      batch.end();
    }
  }

  @Override public void reset() {
    super.reset();
    clearTargets();
  }

  @Override public void onLayout(Rect winRect, Rect userRect) {
    super.onLayout(winRect, userRect);
    updateCamera();
    if (batch != null) batch.setProjectionMatrix(camera.combined);
    // Layout can arrive before createResources (a new screen is laid out first).
    if (instances != null) reset();
  }

  @Override public void onScanResult(CarrierInfo carrier, Context context) {
    RawImageResult raw = (RawImageResult) carrier.rawResult;
    processRawImage(raw);

    List<TargetRequest> targets = (List<TargetRequest>) carrier.targets;
    updateTargets(context, targets);
  }

  /**
   * The same flag also decides in updateTargets whether targets keep their own type or are all
   * drawn as type 1.
   */
  @Override public void setActive(boolean active) {
    labelVisible = active;
  }

  @Override public void updateTargets(Context context, List newTargets) {
    // A null list clears the scene, while a non-null list replaces it, so targets missing from a
    // new result disappear.
    if (state != BaseScreen.ViewState.PLAYING) return;
    else if (newTargets == null) clearTargets();
    else {
      clearTargets();
      TargetRequest target;
      Iterator iterator = newTargets.iterator();
      while (iterator.hasNext()) {
        target = (TargetRequest) iterator.next();
        InwallImagingTarget myTrack = target.target;
        // Centimetres are divided by 4 and the axes are swapped; X is also scaled by the viewport
        // aspect, for example yPos 8 cm with a 1080 by 540 viewport gives 2 * 2 = 4.
        float xCoordinate =
            ((float) myTrack.getyPosCm() / 4.f) * (viewport.width() / (float) Math.abs(viewport.height()));
        float yCoordinate = (float) myTrack.getxPosCm() / 4.f;
        // The sign of the angle is dropped, so +30 and -30 produce the same rotation.
        float angle = Math.abs((float) myTrack.getAngleDeg());
        if (labelVisible) {
          myTrack.getzPosCm();
          addTarget(xCoordinate, yCoordinate, angle, myTrack.getType(), target.index);
        } else {
          myTrack.getzPosCm();
          addTarget(xCoordinate, yCoordinate, angle, 1, target.index);
        }
      }
    }
  }

  /**
   * Builds one target model, rotates it, places it in world space from the normalized coordinates
   * and appends it to instances; it also sets labelText, labelWidth and labelPosition, so the
   * label follows the last target added.
   */
  public void addTarget(
      float normalizedX, float normalizedY, float normalizedRotation, int type, int labelId) {
    if (state != BaseScreen.ViewState.PLAYING) return;

    ModelBuilder modelBuilder = new ModelBuilder();
    float size = 0;
    Material material;
    // Type 5 leaves size at 0, so it gets no width-based X correction below; unknown types fall
    // back to the type 1 look.
    switch (type) {
        case 1:
            material = targetMaterial;
            size = viewport.width() * 0.1666f;
            break;
        case 2:
        case 3:
            material = sphereMaterial;
            size = viewport.width() * 0.49980003f;
            break;
        case 4:
            material = ringMaterial;
            size = viewport.width() * 0.49980003f;
            break;
        case 5:
            material = bubbleMaterial;
            break;
        default:
            material = targetMaterial;
            size = viewport.width() * 0.1666f;
            break;
    }
    Model model;
    // labelId must be a valid Android string resource id, since it is resolved directly through
    // the context.
    labelText = ((GdxActivityAdapter) Gdx.app).getContext().getString(labelId);
    labelWidth = new GlyphLayout(labelFont, labelText).width;
    // Blending with opacity 0.75 is set on the shared material, so it applies to every model that
    // uses that material.
    material.set(new BlendingAttribute(0.75f));
    switch (type) {
        case 5:
            float radius = viewport.width() * 0.1666f;
            float height = viewport.width() * 0.1666f;
            // X and y radii follow viewport width, but the depth is fixed at 5 units.
            model = modelBuilder.createSphere(radius, height, 5f, 16, 16, material,
                VertexAttributes.Usage.Position | VertexAttributes.Usage.Normal);
            break;
        default:
            // Boxes are size wide, four viewport widths tall and 0.166 viewport widths deep, so
            // each target is a long bar along its local Y axis.
            model = modelBuilder.createBox(size, viewport.width() * 4, viewport.width() * 0.166f, material,
                VertexAttributes.Usage.Position | VertexAttributes.Usage.Normal);
            break;
    }
    ModelInstance renderedTarget = new ModelInstance(model);
    Matrix4 modelTransform = renderedTarget.transform;
    switch (type) {
        case 1:
        case 0:
            break;
        default:
            // Types other than 0 and 1 are first tilted 5 degrees about X before the Z rotation
            // below.
            modelTransform.rotate(1, 0, 0, 5);
            renderedTarget.calculateTransforms();
            break;
    }
    // Adding 90 degrees turns the bar's long Y axis toward the X axis, so an angle of 0 lies
    // horizontally.
    modelTransform.rotate(0, 0, 1, normalizedRotation + 90.f);
    renderedTarget.calculateTransforms();
    float adjustedX =
        (viewport.width() * normalizedX / 2) + (viewport.width() - Gdx.graphics.getWidth()) / 2;
    adjustedX += viewport.left;
    adjustedX -= size * .7f;
    float adjustedY = Math.abs(viewport.height()) * normalizedY;
    float adjustedZ = Gdx.graphics.getWidth() * 0.35f / 2f;
    // The translation is written straight into the column-major matrix (indices 12 to 14),
    // replacing any translation rather than composing with the rotation.
    float[] values = modelTransform.val;
    // Example with screen and viewport 1080 wide, left 0, normalizedX 4 and size 180: 1080 * 4 / 2
    // + 0 + 0 - 126 = 2034.
    values[12] = adjustedX;
    values[13] = adjustedY;
    // Z is 0.175 screen widths, for example 189 on a 1080 px screen, which is about 611 units in
    // front of the camera at 800.
    values[14] = adjustedZ;
    renderedTarget.calculateTransforms();
    instances.add(renderedTarget);
    modelTransform.getTranslation(labelPosition);
  }

  public void clearTargets() {
    for (int i = 0; i < instances.size; ++i) {
      Model model = instances.get(i).model;
      model.dispose();
    }

    instances.clear();
    // The label text is replaced from a string resource at the same time as the models are
    // disposed.
    labelText = ((GdxActivityAdapter) Gdx.app).getContext().getString(R.string.empty_string);
  }

  /**
   * Rebuilds the camera from scratch, so any earlier reference to camera.combined must be
   * replaced, as onLayout does for the batch.
   */
  public void updateCamera() {
    camera = new PerspectiveCamera(57, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    // Shifts the camera so it faces the viewport's center; with a 1080 px screen, a 1000 px
    // viewport and left 40, the offset is -40 + 40 = 0; the subtraction and halving are done in
    // integer arithmetic.
    float xOffset = -(Gdx.graphics.getWidth() - viewport.width()) / 2 + viewport.left;
    camera.position.set(xOffset, 0, Gdx.graphics.getWidth() * 0.7412f);
    camera.lookAt(-(Gdx.graphics.getWidth() - viewport.width()) / 2 + viewport.left, 0, 0);
    camera.near = 1f / ((float) Gdx.graphics.getWidth());
    // Far equals the camera's distance from z = 0, so the z = 0 plane sits at the far clipping
    // limit while targets at positive z stay inside.
    camera.far = Gdx.graphics.getWidth() * 0.7412f;
    camera.update();
  }
}
