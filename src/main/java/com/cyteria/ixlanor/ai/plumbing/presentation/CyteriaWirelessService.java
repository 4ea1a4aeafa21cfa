/*
 * Keeps the app's wireless link to the Cyteria device in a foreground service and drops the link
 * once the whole app has left the screen. onCreate registers the service as an observer of the
 * process lifecycle and as a state listener on the app container's scanOrchestrator, and
 * connection callbacks start or stop the foreground notification. On app stop a disconnect
 * runnable is posted after 3 s, or 10 s on a cellular network, and on app start it is removed
 * again. The notification's Disconnect action, task removal and that runnable all end in
 * disconnectWireless, which acts only while isWirelessConnected holds.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import android.hardware.usb.UsbDevice;

import app.device.CyteriaManager2;
import app.monitor.ConnectivityMonitor;

import com.ixlanor.ai.sdk.cyteria.CompletionCallback;
import com.ixlanor.ai.sdk.cyteria.SensorType;
import com.ixlanor.ai.sdk.cyteria.Cyteria;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.CyteriaStateListener;
import com.cyteria.ixlanor.ai.plumbing.R;

/**
 * CyteriaWirelessService is a common foreground (with notification) service used when the Cyteria device is connected by Wireless.
 * In order to maximize it's chances to stay up, it needs high importance.
 */
public class CyteriaWirelessService extends Service implements CyteriaStateListener, LifecycleObserver {
    private static final String TAG = "CyteriaWirelessService";

    /**
     * OR'ed into the disconnect PendingIntent flags; with value 0 the result is FLAG_IMMUTABLE
     * alone.
     */
    public static final int DEFAULT_FLAG = 0;

    /**
     * onStartCommand compares the start intent's action with this to tell a Disconnect tap from a
     * plain start.
     */
    private static final String DISCONNECT_ACTION = TAG + ".Disconnect";
    /**
     * The same id goes to every startForeground call, so a later showNotification replaces the
     * shown notification rather than adding a second one.
     */
    private static final int DISCONNECT_NOTIFICATION_ID = 66;

    /**
     * Null before onCreate and after onDestroy; isWirelessConnected then returns false, which
     * turns every disconnect path into a no-op.
     */
    public CyteriaManager2 stateManager;
    public Handler handler;
    /**
     * Holds the runnable last posted by onAppStop, so onAppStart, onDestroy and the next onAppStop
     * can remove exactly that one.
     */
    public Runnable disconnectTask;

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate: ");
        // Bound to the looper of the thread running onCreate, the main thread for a service, so
        // the delayed disconnect runs there too.
        handler = new Handler();
        // Observe the app's lifecycle.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        super.onCreate();
        // Requires the application to be CyteriaApplication; a null scanOrchestrator is tolerated
        // by the checks below.
        stateManager = ((CyteriaApplication) getApplication()).getAppContainer().scanOrchestrator;
        // If Cyteria already connected over Wireless, show the notification.
        if (isWirelessConnected()) {
            // The listener is added only after this check, so a connection made before the service
            // existed would otherwise get no notification.
            showNotification(true);
        }
        // Start listen for Cyteria callbacks.
        if (stateManager != null) {
            stateManager.addStateListener(this);
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        if (stateManager != null) {
            stateManager.removeStateListener(this);
        }
        if (handler != null && disconnectTask != null) {
            // Drops a disconnect still waiting in the queue before the fields it uses are cleared.
            handler.removeCallbacks(disconnectTask);
        }
        stateManager = null;
        handler = null;
        disconnectTask = null;
        // Stop observing the app's lifecycle.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: ");
        // A null intent or any other action just keeps the service running.
        if (intent != null && DISCONNECT_ACTION.equals(intent.getAction())) {
            disconnectWireless(null);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Called when app is removed from recent apps screen.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // stopSelf runs only through the callback: after the SDK reports the disconnect, at once
        // when no device object exists, and not at all when no wireless link is up.
        disconnectWireless(this::stopSelf);
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Three outcomes: not wireless-connected does nothing and never calls back; with an SDK device
     * the callback waits for disconnectCyteriaPro; otherwise it is called at once.
     */
    public final void disconnectWireless(CompletionCallback callback) {
        Log.d(TAG, "disconnectCyteriaWireless: ");
        if (isWirelessConnected()) {
            if (Cyteria.getInstance() != null && Cyteria.getInstance().getCyteriaDevice() != null) {
                Cyteria.getInstance().disconnectCyteriaPro(() -> {
                    if (callback != null) {
                        callback.onComplete();
                    }
                });
            } else if (callback != null) {
                callback.onComplete();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; it cannot be bound.
        return null;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppStart() {
        Log.i(TAG, "onAppStart");
        Log.d(TAG, "cancelDisconnect: ");
        // Cancel scheduled disconnect if any.
        if (handler != null && disconnectTask != null) {
            handler.removeCallbacks(disconnectTask);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppStop() {
        Log.d(TAG, "onAppStop: ");
        // Auto disconnect after 3 seconds.
        if (isWirelessConnected()) {
            Log.d(TAG, "scheduleDisconnect: ");

            // The handler is null after onDestroy, so a late lifecycle event schedules nothing.
            if (handler == null) {
                return;
            }
            Log.d(TAG, "cancelDisconnect: ");
            // Cancel scheduled disconnect if any.
            if (handler != null && disconnectTask != null) {
                handler.removeCallbacks(disconnectTask);
            }

            // Posted as a fresh runnable after the old one is removed above, so at most one
            // disconnect is pending.
            disconnectTask = () -> disconnectWireless(null);

            // Default grace period in milliseconds; on cellular it becomes 10000, so a device left
            // on Wi-Fi drops after 3 s, one on cellular after 10 s.
            long delay = 3000L;

            // Wait longer while on a cellular network.
            ConnectivityMonitor connectivityMonitor = ((CyteriaApplication) getApplication()).getAppContainer().deviceInfo;
            // The delay grows only when the monitor exists, reports connected, and the active
            // network carries the cellular transport; any null along the way keeps 3000.
            if (connectivityMonitor != null &&
                    connectivityMonitor.isConnected()) {
                boolean cellular = false;
                ConnectivityManager connectivityManager = connectivityMonitor.connectivityManager;
                if (connectivityManager != null) {
                    Network activeNetwork = connectivityManager.getActiveNetwork();
                    if (activeNetwork != null) {
                        // Transport 0 is cellular.
                        cellular = connectivityMonitor.connectivityManager.getNetworkCapabilities(activeNetwork).hasTransport(0);
                    }
                }
                if (cellular) {
                    delay = 10 * 1000L;
                }
            }

            handler.postDelayed(disconnectTask, delay);
        }
    }

    /**
     * @return {@link boolean} true if Cyteria over wireless is connected, otherwise false.
     */
    public final boolean isWirelessConnected() {
        // The null check before the second getDeviceDescriptor2 call guards the getSensorType
        // call, so the order of these conditions matters.
        return stateManager != null &&
                stateManager.isDeviceConnected() &&
                stateManager.getDeviceDescriptor2() != null &&
                stateManager.getDeviceDescriptor2().getSensorType().equals(SensorType.WIRELESS);
    }

    @Override
    public void onCyteriaConnecting(SensorType sensorType) {
    }

    @Override
    public void onCyteriaConnected() {
        Log.d(TAG, "onCyteriaConnected: ");
        // If Cyteria connected and it is connected over Wireless - show the notification.
        if (isWirelessConnected()) {
            showNotification(true);
        }
    }

    @Override
    public void onCyteriaDisconnected(SensorType sensorType) {
        Log.d(TAG, "onCyteriaDisconnected: ");
        // Removes the notification but keeps the service alive, so the next onCyteriaConnected can
        // show it again.
        stopForeground(true);
    }

    @Override
    public void onCyteriaConnectionFailed(CyteriaConnectionError error) {
        Log.d(TAG, "onCyteriaConnectionFailed: ");
    }

    @Override
    public void onCyteriaUsbInsertedWhileWifiConnected(UsbDevice cyteriaUsbDevice) {
    }

    @Override
    public void onCyteriaUsbRemovedWhileWifiConnected() {
    }

    @Override
    public void onCyteriaDestroyed() {
        Log.d(TAG, "onCyteriaDestroyed: ");
        // onDestroy then unregisters the listener and clears the pending disconnect.
        stopSelf();
    }

    /**
     * A helper method to show notification
     */
    public final void showNotification(boolean connected) {
        Log.i(TAG, "showNotification");
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Calling createNotificationChannel with an existing id on each show does not change
            // an importance the user already set.
            String CHANNEL_ID = "CyteriaWirelessChannelId";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "CyteriaDIY",
                    NotificationManager.IMPORTANCE_HIGH);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "CyteriaWirelessChannelId");
        builder.setSmallIcon(R.drawable.cyteria_icon);

        // The cast requires the logo drawable to be a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.logo, getTheme())).getBitmap();
        // Before API 27 the large icon is scaled to fit the compat maximum size.
        if (bitmap != null && Build.VERSION.SDK_INT < 27) {
            Resources res = getResources();
            int width = res.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width);
            int height = res.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height);

            if (bitmap.getWidth() > width || bitmap.getHeight() > height) {
                // Keeps the aspect ratio: a 512x256 bitmap with a 64x64 limit gives ratio
                // min(0.125, 0.25) = 0.125, hence 64x32; max(1, ...) guards against a zero size.
                double ratio = Math.min(width / (double) Math.max(1, bitmap.getWidth()), height / (double) Math.max(1, bitmap.getHeight()));
                bitmap = Bitmap.createScaledBitmap(bitmap,
                        (int) Math.ceil(bitmap.getWidth() * ratio),
                        (int) Math.ceil(bitmap.getHeight() * ratio), true);
            }
        }
        builder.setLargeIcon(bitmap);
        builder.setContentTitle("CyteriaDIY");
        builder.setContentText(connected ? "Cyteria Connected" : "Cyteria Disconnected");
        builder.setContentIntent(pendingIntent);
        // Uses the default sound, vibration and lights.
        builder.setDefaults(Notification.DEFAULT_ALL);

        if (connected) {
            // Targets this service, so a tap arrives in onStartCommand with DISCONNECT_ACTION.
            Intent disconnectIntent = new Intent(this, getClass());
            disconnectIntent.setAction(DISCONNECT_ACTION);
            // Request code 67 keeps this PendingIntent apart from the activity one created with 0.
            PendingIntent disconnectPendingIntent =
                    PendingIntent.getService(
                            this,
                            67,
                            disconnectIntent,
                            DEFAULT_FLAG | PendingIntent.FLAG_IMMUTABLE);

            builder.addAction(
                    R.drawable.cyteria_disconnected_alert_icon,
                    "Disconnect",
                    disconnectPendingIntent);
        }

        // Below API 26 there is no channel importance, so priority takes its place.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
        }

        Notification notification1 = builder.build();
        // Promotes the service to the foreground, or refreshes the notification if it already is.
        startForeground(DISCONNECT_NOTIFICATION_ID, notification1);
    }
}
