package app.overlay;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLES20;

import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.ixlanor.ai.sdk.cyteria.scan.rawdata.RawImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.targets.InwallImagingTarget;
import com.cyteria.ixlanor.ai.plumbing.R;

import java.util.Iterator;
import java.util.List;

import app.collections.Array;
import app.collections.ShortArray;
import app.collections.ViewFinder;

import app.data.CarrierInfo;

import app.graphics.Color;
import app.graphics.PerspectiveCamera;

import app.math.MathUtils;
import app.math.Matrix3;
import app.math.Quaternion;
import app.math.Vector3;

import app.model.MeshPartBuilder;
import app.model.ModelBuilder;
import app.model.VertexInfo;

import app.render.Environment2;
import app.render.Material;
import app.render.Model;
import app.render.ModelBatch;
import app.render.Renderable;
import app.render.attributes.BlendingAttribute;
import app.render.attributes.ColorAttribute;
import app.render.attributes.DirectionalLightsAttribute;
import app.render.attributes.PointLightsAttribute;
import app.render.lights.DirectionalLight;
import app.render.lights.PointLight;

import app.scanner.TargetRequest;

import app.shapes.ShapeBuilderBase;
import app.shapes.SphereShapes;

import settings.parse.BitmapFont;
import settings.parse.GlyphLayout;
import settings.parse.SpriteBatch;

/**
 * Draws in-wall targets as 3D models with one text label; every model is rebuilt on each target
 * update.
 */
public final class TargetView extends ScanView {
  public PerspectiveCamera camera;

  /**
   * List of instances added to the world
   */
  public Array<Renderable> instances;
  public Environment2 environment;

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

  /**
   * Each target owns its Model, so models are disposed one by one before the list is emptied.
   */
  @Override public void releaseResources() {
    super.releaseResources();

    for (int i = 0; i < instances.size; ++i) {
      Model model = instances.get(i).model;
      model.dispose();
    }

    instances.clear();
    modelBatch.dispose();
  }

  @Override public void createResources() {
    super.createResources();

    // The camera must exist before the sprite batch below copies its combined matrix.
    updateCamera();

    environment = new Environment2();
    environment.set(new ColorAttribute(ColorAttribute.AMBIENT_LIGHT, 0));
    DirectionalLight directionalLight = new DirectionalLight();
    directionalLight.set(0.8f, 0.8f, 0.8f, -1f, -0.8f, -0.2f);
    // Lights are appended to an existing attribute when one is present, so earlier lights in the
    // environment are kept.
    DirectionalLightsAttribute directionalLights =
        (DirectionalLightsAttribute) environment.get(DirectionalLightsAttribute.TYPE);
    if (directionalLights == null) {
      directionalLights = new DirectionalLightsAttribute();
      environment.set(directionalLights);
    }
    directionalLights.lights.add(directionalLight);
    PointLight cameraLight = new PointLight();
    cameraLight.position.set(0f, 0f, 5f);
    ((Color) cameraLight.color).set(Color.TARGET);
    cameraLight.intensity = 60f;
    PointLightsAttribute pointLights = (PointLightsAttribute) environment.get(PointLightsAttribute.TYPE);
    if (pointLights == null) {
      pointLights = new PointLightsAttribute();
      environment.set(pointLights);
    }
    pointLights.lights.add(cameraLight);

    modelBatch = new ModelBatch();

    batch = new SpriteBatch();
    // The batch gets the camera matrix as of this call; updateCamera later builds a new camera and
    // leaves the batch alone.
    Matrix4 newProjectionMatrix = camera.combined;
    if (batch.drawing) batch.flush();
    batch.projectionMatrix.f(newProjectionMatrix);
    if (batch.drawing) batch.setupMatrices();

    instances = new Array<Renderable>();
    targetMaterial = new Material(ColorAttribute.createDiffuse(Color.TARGET));
    sphereMaterial = new Material(ColorAttribute.createDiffuse(Color.SPHERE));
    ringMaterial = new Material(ColorAttribute.createDiffuse(Color.RING));
    bubbleMaterial = new Material(ColorAttribute.createDiffuse(Color.BUBBLE));
    FreeTypeFontGenerator setupGenerator = new FreeTypeFontGenerator(ViewFinder.assets.internal("fonts/Roboto.TTF"));
    FreeTypeFontGenerator.FreeTypeFontParameter setupParam = new FreeTypeFontGenerator.FreeTypeFontParameter();
    // Label font scales with screen width: 1080 px wide gives 54 px glyphs.
    setupParam.size = ViewFinder.screenSize.width / 20;
    setupParam.color = Color.LABEL;
    setupParam.borderWidth = 3;
    setupParam.borderColor = Color.LABEL_BORDER;
    labelFont = setupGenerator.generateFont(setupParam);
    setupGenerator.dispose();
    labelText = "";
    labelWidth = 0;
    labelPosition = new Vector3();
    labelVisible = false;
  }

  @Override public void draw() {
    super.draw();

    // Only the model pass runs with scissor testing; the label is drawn after it is switched off.
    GLES20.glEnable(GLES20.GL_SCISSOR_TEST);

    Environment2 environment2 = environment;
    modelBatch.begin(camera);
    modelBatch.render(instances, environment2);
    modelBatch.end();

    GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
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

  /**
   * The camera follows the new viewport, and reset drops targets placed for the old one.
   */
  @Override public void onLayout(Rect winRect, Rect userRect) {
    super.onLayout(winRect, userRect);
    updateCamera();
    reset();
  }

  @Override public void onScanResult(CarrierInfo carrier, Context context) {
    RawImageResult raw = (RawImageResult) carrier.rawResult;
    processRawImage(raw);

    List<TargetRequest> targets = (List<TargetRequest>) carrier.targets;
    updateTargets(context, targets);
  }

  @Override public void setActive(boolean active) {
    labelVisible = active;
  }

  @Override public void updateTargets(Context context, List newTargets) {
    // Updates outside PLAYING are ignored and leave current targets as they are; a null list
    // clears them.
    if (state != BaseScreen.ViewState.PLAYING) return;
    else if (newTargets == null) clearTargets();
    else {
      clearTargets();
      TargetRequest target;
      Iterator iterator = newTargets.iterator();
      while (iterator.hasNext()) {
        target = (TargetRequest) iterator.next();
        InwallImagingTarget myTrack = target.target;
        // Sensor axes are swapped: y position becomes screen x, scaled by viewport aspect.
        // Example: 8 cm in a 1080x1920 viewport gives 2 × 0.5625 = 1.125.
        float xCoordinate =
            ((float) myTrack.getyPosCm() / 4.f) * (viewport.width() / Math.abs(viewport.height()));
        float yCoordinate = (float) myTrack.getxPosCm() / 4.f;
        float angle = Math.abs((float) myTrack.getAngleDeg());
        // While inactive, every target is drawn as type 1 regardless of its reported type.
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

  public void addTarget(
      float normalizedX, float normalizedY, float normalizedRotation, int type, int labelId) {
    if (state != BaseScreen.ViewState.PLAYING) return;

    ModelBuilder modelBuilder = new ModelBuilder();
    float size = 0;
    Material material;
    // Type 5 leaves size at 0, so its x position below gets no size shift; unknown types fall back
    // to type 1 values.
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
    // labelId is a string resource id; each call overwrites the label, so only the last target's
    // label shows.
    labelText = ViewFinder.app.context.getString(labelId);
    labelWidth = new GlyphLayout(labelFont, labelText).width;
    // Materials are shared fields, so this blending applies to every instance already using the
    // material.
    material.set(new BlendingAttribute(0.75f));
    switch (type) {
        case 5:
            float radius = viewport.width() * 0.1666f;
            float height = viewport.width() * 0.1666f;
            if (modelBuilder.model != null) {
              throw new GdxRuntimeException("Call end() first");
            }
            modelBuilder.node = null;
            modelBuilder.model = new Model();
            modelBuilder.parts.clear();
            final int divisionsU = 16, divisionsV = 16;
            final float uRange = 2f * (float) Math.PI;
            final float vRange = (float) Math.PI;
            final float uAngleStep = uRange / divisionsU;
            final float vAngleStep = vRange / divisionsV;
            final float uStep = 1f / divisionsU;
            final float vStep = 1f / divisionsV;
            final float radiusX = radius / 2;
            // X and y radii follow viewport width, but z at the vertices is fixed at 2.5 units.
            final float radiusY = height / 2;
            MeshPartBuilder meshPartBuilder = modelBuilder.part("sphere", material);
            ShortArray indices = SphereShapes.tmpIndices;
            {
              Matrix4 localTransform = ShapeBuilderBase.tmpMatrix;
              localTransform.b();
              final boolean singularV = MathUtils.isEqual(0f, 0f),
                  singularNV = MathUtils.isEqual(180f, 180f);
              VertexInfo vertTemp = ShapeBuilderBase.tmpVertex;
              vertTemp.reset();
              vertTemp.hasNormal = true;
              vertTemp.hasPosition = true;
              vertTemp.hasUV = true;
              Matrix3 normalMatrix = SphereShapes.normalMatrix;
              normalMatrix.set(localTransform);
              indices.size = 0;
              indices.ensureCapacity(32);
              // Ring of 19 = one 17-vertex row plus two: at slot k, k+18 is k−1 (left neighbour),
              // k+2 is k−17 (vertex above), k+1 is k−18 (above-left).
              indices.size = 19;
              meshPartBuilder.vertices.ensureCapacity(meshPartBuilder.stride * 289);
              meshPartBuilder.ensureRectangleIndices(16);
              int indexOffset = 0;

              for (int i = 0; i <= 16; i++) {
                float v = vAngleStep * i + 0f;
                float vCoord = i * vStep;
                float up = MathUtils.sin(v);
                float down = MathUtils.cos(v);
                float y = down * radiusY;
                for (int j = 0; j <= 16; j++) {

                  float u = uAngleStep * j + 0f;
                  // Pole rows shift u by half a step, since sin(v) is 0 there and all their
                  // vertices share one point.
                  float t =
                      (((i == 0) && singularV) || ((i == 16) && singularNV))
                          ? ((float) j - 0.5f) * uStep
                          : (float) j * uStep;

                  float x = MathUtils.cos(u) * radiusX * up;
                  float z = MathUtils.sin(u) * 2.5f * up;
                  Vector3 position = vertTemp.position;
                  position.set(x, y, z);
                  vertTemp.normal.copyFrom(position);
                  vertTemp.normal.mulNormal(normalMatrix);
                  vertTemp.normal.normalize();

                  position.mul(localTransform);
                  vertTemp.uv.x = 1 - t;
                  vertTemp.uv.y = vCoord;
                  short index = meshPartBuilder.vertex(vertTemp);
                  if (indexOffset < indices.size) indices.items[indexOffset] = index;
                  else {
                    throw new IndexOutOfBoundsException(
                        android.support.v4.media.a_2.u("index can't be >= size: ", indexOffset, " >= ")
                            .append(indices.size)
                            .toString());
                  }
                  if (i > 0 && j > 0) {
                    // Rows touching a collapsed pole get triangles, all others get quads.
                    if (i == 1 && singularV) {
                      meshPartBuilder.triangle(
                          indices.get(indexOffset),
                          indices.get((indexOffset + 17 + 1) % 19),
                          indices.get((indexOffset + 1 + 1) % 19));
                    } else if (i == 16 && singularNV) {
                      meshPartBuilder.triangle(
                          indices.get(indexOffset),
                          indices.get((indexOffset + 1) % 19),
                          indices.get((indexOffset + 1 + 1) % 19));
                    } else {
                      meshPartBuilder.rect(
                          indices.get(indexOffset),
                          indices.get((indexOffset + 17 + 1) % 19),
                          indices.get((indexOffset + 1) % 19),
                          indices.get((indexOffset + 1 + 1) % 19));
                    }
                  }

                  indexOffset = ++indexOffset % indices.size;
                }
              }

              model = modelBuilder.end();
            }
            break;
        default:
            // Box height is four viewport widths and depth 0.166 of one; size sets the width.
            model = modelBuilder.createBox(size, viewport.width() * 4, viewport.width() * 0.166f, material);
            break;
    }
    Renderable renderedTarget = new Renderable(model);
    Matrix4 modelTransform = renderedTarget.transform;
    switch (type) {
        case 1:
        case 0:
            break;
        default:
            Quaternion rotation = Matrix4.b;
            rotation.setEulerAngles(1.f, 0.f, 5.0f);
            modelTransform.e(rotation);
            renderedTarget.calculateTransforms();
            break;
    }
    modelTransform.h(normalizedRotation + 90.f);
    renderedTarget.calculateTransforms();
    // Example: viewport and screen both 1080 wide, left 0, normalizedX 1.125, size 179.9 gives
    // 607.5 − 125.9 = 481.6.
    float adjustedX =
        (viewport.width() * normalizedX / 2) + (viewport.width() - ViewFinder.screenSize.width) / 2;
    adjustedX += viewport.left;
    adjustedX -= size * .7f;
    float adjustedY = Math.abs(viewport.height()) * normalizedY;
    // Depth depends only on screen width: 1080 gives z = 189, within the camera's far distance set
    // in updateCamera.
    float adjustedZ = ViewFinder.screenSize.width * 0.35f / 2f;
    // In libGDX's column-major Matrix4, entries 12–14 are the translation; writing them replaces
    // any translation the rotation steps left.
    float[] values = modelTransform.a;
    values[12] = adjustedX;
    values[13] = adjustedY;
    values[14] = adjustedZ;
    renderedTarget.calculateTransforms();
    instances.add(renderedTarget);
    modelTransform.a(labelPosition);
  }

  public void clearTargets() {
    for (int i = 0; i < instances.size; ++i) {
      Model model = instances.get(i).model;
      model.dispose();
    }

    instances.clear();
    // The label text is cleared together with the models.
    labelText = ViewFinder.app.context.getString(R.string.empty_string);
  }

  public void updateCamera() {
    // Built from screen size while x follows the viewport. Example: screen 1080, viewport 900 wide
    // at left 100 gives x = −90 + 100 = 10.
    camera = new PerspectiveCamera(57, ViewFinder.screenSize.width, ViewFinder.screenSize.height);
    float xOffset = -(ViewFinder.screenSize.width - viewport.width()) / 2 + viewport.left;
    camera.position.set(xOffset, 0, ViewFinder.screenSize.width * 0.7412f);
    camera.lookAtX(-(ViewFinder.screenSize.width - viewport.width()) / 2 + viewport.left);
    camera.near = 1f / ((float) ViewFinder.screenSize.width);
    // far equals the camera's z distance, so geometry behind the z=0 plane is clipped; at 1080 px
    // both are about 800.5.
    camera.far = ViewFinder.screenSize.width * 0.7412f;
    camera.update();
  }
}
