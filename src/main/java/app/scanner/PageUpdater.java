package app.scanner;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.view.View;

import com.cyteria.ixlanor.ai.plumbing.R;

import java.io.IOException;

public final class PageUpdater implements Runnable {
    public final int mode;

    public final ResultsFragment page;

    public PageUpdater(ResultsFragment resultsFragment, int mode) {
        this.mode = mode;
        this.page = resultsFragment;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                int i = ResultsFragment.TAG;
                // Posted runnables can run after the fragment is detached. A null context skips
                // every view update.
                if (this.page.getContext() != null) {
                    this.page.scanButton.setEnabled(true);
                    this.page.scanButton.setAlpha(1.0f);
                    int[] location = new int[2];
                    this.page.scanButton.getLocationInWindow(location);
                    // The region's x is the button's horizontal centre, and its y is the button's
                    // window y. Example: left 100 and width 80 give x 140.
                    this.page.scanView.setScanRegion(this.page.scanButton.getLeft() + (this.page.scanButton.getWidth() / 2), location[1], this.page.regionWidth, this.page.regionHeight, this.page.regionDepth, location[1]);
                    return;
                }
                return;
            case 1:
                ResultsFragment fragment = this.page;
                int j = ResultsFragment.TAG;
                // Nothing is resumed until the scan view reports its sensor ready and a renderer
                // exists.
                if (fragment.scanView.isSensorReady()) {
                    n3.s_2 application = fragment.renderer;
                    if (application != null) {
                        n4.h_2.b = application;
                        n3.q_2 input = application.b;
                        n4.h_2.e = input;
                        n4.h_2.d = application.c;
                        n4.h_2.f = application.d;
                        n4.h_2.c = application.a;
                        Context context = input.B;
                        input.w = (SensorManager) context.getSystemService("sensor");
                        // Sensor type 1 is the accelerometer. The listener is registered at delay
                        // 1, the game rate. input.x records whether registration succeeded and is
                        // false when no accelerometer exists.
                        if (input.w.getSensorList(1).isEmpty()) {
                            input.x = false;
                        } else {
                            Sensor sensor = input.w.getSensorList(1).get(0);
                            n3.q_2.d_2 accelerometerListener = input.new d_2();
                            input.K = accelerometerListener;
                            input.x = input.w.registerListener(accelerometerListener, sensor, 1);
                        }
                        if (input.w == null) {
                            input.w = (SensorManager) context.getSystemService("sensor");
                        }
                        // Type 2 is the magnetic field sensor. It is registered only when the
                        // accelerometer registration succeeded.
                        Sensor defaultSensor = input.w.getDefaultSensor(2);
                        if (defaultSensor != null && input.x) {
                            n3.q_2.d_2 compassListener = input.new d_2();
                            input.L = compassListener;
                            input.w.registerListener(compassListener, defaultSensor, 1);
                        }
                        n4.h_2.b.o("AndroidInput", "sensor listener setup");
                        n3.h_2 graphics = application.a;
                        // The surface view is resumed only when both holders are non-null.
                        if (graphics != null) {
                            GLSurfaceView surfaceView = graphics.a;
                            if (surfaceView != null) {
                                surfaceView.onResume();
                            }
                        }
                        // A set f skips the resume call once and is then cleared, so the next run
                        // resumes.
                        if (!application.f) {
                            application.a.resume();
                        } else {
                            application.f = false;
                        }
                        if (application.n == 1 || application.n == -1) {
                            n3.o_2 audio = application.c;
                            if (audio.a != null) {
                                // This holds the list's lock while walking it. Flagged players
                                // that are already playing are skipped, and so is any entry whose
                                // isPlaying call throws.
                                synchronized (audio.b) {
                                    for (int index = 0; index < audio.b.size(); index++) {
                                        if (((n3.k_2) audio.b.get(index)).d) {
                                            n3.k_2 music = (n3.k_2) audio.b.get(index);
                                            MediaPlayer player = music.b;
                                            if (player != null) {
                                                try {
                                                    if (player.isPlaying()) {
                                                        continue;
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    continue;
                                                }
                                                try {
                                                    // prepare runs only while c is false. A prepare that
                                                    // throws leaves c false, so a later resume tries
                                                    // again.
                                                    if (!music.c) {
                                                        music.b.prepare();
                                                        music.c = true;
                                                    }
                                                    music.b.start();
                                                } catch (IllegalStateException e) {
                                                    e.printStackTrace();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }
                                // autoResume runs after the loop even if some players failed to
                                // restart.
                                audio.a.autoResume();
                            }
                        }
                    }
                }
                return;
            case 2:
                int k = ResultsFragment.TAG;
                if (this.page.getContext() != null) {
                    // Clears the average readouts and restores the update button's default title.
                    this.page.averageGroup.setVisibility(View.GONE);
                    this.page.averageText.setText("");
                    this.page.t2tText.setText("");
                    this.page.updateButton.setText(R.string.update_average_button_title);
                    return;
                }
                return;
            default:
                // Any mode other than 0, 1 or 2 hides the status view and clears its text.
                this.page.statusView.setVisibility(View.GONE);
                this.page.statusText.setText("");
                return;
        }
    }
}
