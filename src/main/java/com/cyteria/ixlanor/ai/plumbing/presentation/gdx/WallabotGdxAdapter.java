/*
 * Hosts one swappable renderer inside a libGDX application and passes lifecycle callbacks and scan
 * data through to it. Most setters wrap their work in Gdx.app.postRunnable, so it runs later on
 * the render thread, in the order it was posted. Units, the studs flag, the active area and the
 * debug settings are cached in fields, so a renderer built by setMode gets them again.
 * setMovementData, setDebugSettings and onTouch act on the current renderer at once, on the
 * caller's thread. An EmptyRenderer is the target until setMode installs the renderer class of a
 * scan mode.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.gdx;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.ixlanor.ai.sdk.cyteria.scan.ExtendedRawImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.MovementData;
import com.ixlanor.ai.sdk.cyteria.scan.rawdata.RawImageResult;
import com.ixlanor.ai.sdk.cyteria.scan.targets.InwallImagingTarget;
import com.cyteria.ixlanor.ai.plumbing.logic.items.ScanTypes;
import com.cyteria.ixlanor.ai.plumbing.presentation.gdx.renderer.BaseWallbotRenderer;
import com.cyteria.ixlanor.ai.plumbing.presentation.gdx.renderer.EmptyRenderer;
import com.cyteria.ixlanor.ai.plumbing.presentation.gdx.renderer.RawDataRenderer;
import com.cyteria.ixlanor.ai.plumbing.presentation.gdx.renderer.SweepRenderer;
import com.cyteria.ixlanor.ai.plumbing.settings.DebugSettings;
import com.cyteria.ixlanor.ai.plumbing.settings.Units;
import com.cyteria.ixlanor.ai.plumbing.cyteria.HybridTargetResult;

import java.util.List;

public class WallabotGdxAdapter extends ApplicationAdapter {
    /**
     * Replaced only inside runnables posted by setMode, so renderer swaps happen on the render
     * thread, between frames.
     */
    private BaseWallbotRenderer _currentRenderer;
    private boolean _isStudsEnabled;
    private Units _units;
    /**
     * Stays null until setActiveAreaRect gets a non-null rect; setMode passes it to a new renderer
     * only once it is set.
     */
    private Rect _activeAreaRect;
    private DebugSettings _debugSettings;

    /**
     * Starts with centimetres, studs off and an EmptyRenderer, so lifecycle callbacks have a
     * target before any mode is chosen.
     */
    public WallabotGdxAdapter() {
        super();
        _isStudsEnabled = false;
        _units = Units.CENTIMETERS;
        _currentRenderer = new EmptyRenderer();
    }

    @Override
    public void create() {
        super.create();
        // Debug settings are applied after create, and only if setDebugSettings was called before
        // the application started.
        if (_currentRenderer != null) {
            _currentRenderer.create();
            if (_debugSettings != null) {
                _currentRenderer.setDebugSettings(_debugSettings);
            }
        }
    }

    @Override
    public void render() {
        super.render();
        if (_currentRenderer != null) {
            _currentRenderer.render();
        }
    }

    @Override
    public void dispose() {
        // The renderer is released before the adapter's own teardown.
        if (_currentRenderer != null) {
            _currentRenderer.dispose();
        }
        super.dispose();
    }

    /**
     * A non-null mode whose renderer class differs from the current one triggers a swap: the old
     * renderer is paused and disposed, and the new one is built by reflection. Cached units, studs
     * and active area are applied before its create, and debug settings after it. The same class
     * leaves everything untouched. A null mode swaps any non-empty renderer for a fresh
     * EmptyRenderer.
     */
    public void setMode(final ScanTypes mode) {
        if (mode != null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (_currentRenderer == null ||
                            !_currentRenderer.getClass().equals(mode.getRendererClass())) {
                        if (_currentRenderer != null) {
                            _currentRenderer.pause();
                            _currentRenderer.dispose();
                        }
                        try {
                            // newInstance needs a public no-argument constructor, and the mode's
                            // class must extend BaseWallbotRenderer for the cast to hold.
                            _currentRenderer = (BaseWallbotRenderer) mode.getRendererClass().newInstance();
                            if (_activeAreaRect != null) {
                                _currentRenderer.setActiveAreaRect(_activeAreaRect);
                            }
                            _currentRenderer.setUnits(_units);
                            _currentRenderer.setStudsEnabled(_isStudsEnabled);
                            _currentRenderer.create();
                            _currentRenderer.setDebugSettings(_debugSettings);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // resume() posts another runnable, so the new renderer resumes after this
                        // runnable finishes.
                        resume();
                    }
                }
            });
        } else if (_currentRenderer != null && !_currentRenderer.getClass().equals(EmptyRenderer.class)) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    _currentRenderer.dispose();
                    _currentRenderer = new EmptyRenderer();
                    _currentRenderer.create();
                    _currentRenderer.setDebugSettings(_debugSettings);
                }
            });
        }
    }

    public void setRawData(final RawImageResult rawData) {
        if (_currentRenderer != null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // The renderer type is checked when the runnable runs, so a mode swap posted
                    // earlier decides where the data goes. Raw-data renderers take any result;
                    // sweep renderers take only ExtendedRawImageResult; otherwise the data is
                    // dropped.
                    if (RawDataRenderer.class.isAssignableFrom(_currentRenderer.getClass())) {
                        _currentRenderer.setRawData(rawData);
                    } else if (SweepRenderer.class.isAssignableFrom(_currentRenderer.getClass()) &&
                            ExtendedRawImageResult.class.isAssignableFrom(rawData.getClass())) {
                        _currentRenderer.setSweepData((ExtendedRawImageResult) rawData);
                    }
                }
            });
        }
    }

    /**
     * Not posted: it runs on the caller's thread against whichever renderer is current at that
     * moment.
     */
    public void setMovementData(MovementData movData) {
        if (_currentRenderer != null) {
            _currentRenderer.setMovementData(movData);
        }
    }

    public void setTargets(final List<InwallImagingTarget> targets) {
        if (_currentRenderer != null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    _currentRenderer.setTargets(targets);
                }
            });
        }
    }

    public void setMixedData(final HybridTargetResult mixedData) {
        if (_currentRenderer != null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    _currentRenderer.setMixedData(mixedData);
                }
            });
        }
    }

    public void setOpacity(final float opacity) {
        if (_currentRenderer != null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    _currentRenderer.setOpacity(opacity);
                }
            });
        }
    }


    /**
     * Synchronous: it returns the current renderer's own answer for the event.
     */
    public boolean onTouch(MotionEvent ev) {
        return _currentRenderer.onTouch(ev);
    }

    public void moveBackground(final double x, final double y) {
        if (_currentRenderer != null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    _currentRenderer.moveBackground(x, y);
                }
            });
        }
    }

    public void clear(){
        if (_currentRenderer != null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    _currentRenderer.clear();
                }
            });
        }
    }

    @Override
    public void pause() {
        // The renderer's pause runs on a later pass of the render loop, not inside this callback.
        if (_currentRenderer != null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    _currentRenderer.pause();
                }
            });
        }
    }

    @Override
    public void resume() {
        if (_currentRenderer != null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    _currentRenderer.resume();
                }
            });
        }
    }

    public void setRotated(final boolean isRotated){
        if (_currentRenderer != null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    _currentRenderer.setRotation(isRotated);
                }
            });
        }
    }

    public void setStudsEnabled(final boolean isStudsEnabled) {
        // Cached first, so renderers created later by setMode start with the same flag.
        _isStudsEnabled = isStudsEnabled;
        if (_currentRenderer != null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    _currentRenderer.setStudsEnabled(isStudsEnabled);
                }
            });
        }
    }

    public void setActiveAreaRect(final Rect rect) {
        // A null rect is ignored and the previous one is kept. requestRendering asks for a redraw
        // so the new area shows even when rendering is not continuous.
        if (rect != null) {
            _activeAreaRect = rect;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    _currentRenderer.setActiveAreaRect(rect);
                    Gdx.graphics.requestRendering();
                }
            });
        }
    }

    public void setUnits(final Units units) {
        // Cached for setMode; the update is posted without checking for a renderer.
        _units = units;
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                _currentRenderer.setUnits(units);
            }
        });
    }

    public void setDebugSettings(DebugSettings debugSettings) {
        // Applied at once on the caller's thread, and applied again by create and by every
        // renderer setMode builds.
        _debugSettings = debugSettings;
        if (_currentRenderer != null) {
            _currentRenderer.setDebugSettings(_debugSettings);
        }
    }
}
