/*
 * Builds one instance of each app-wide service and hands them out through provide methods, acting
 * as a hand-written dependency container. The constructor creates the services in dependency
 * order, passing shared instances such as the remote storage, analytics and a single-thread
 * executor into the services that need them. init must run next to initialise the Cyteria wrapper
 * and create the signal recorder wrapper. cleanup then tears down the storage queue, the Cyteria
 * wrapper and the executor.
 */
package com.cyteria.ixlanor.ai.plumbing.injection;

import android.content.Context;

import com.cyteria.ixlanor.ai.plumbing.analytics.Analytics;
import app.monitor.BatteryMonitor;
import com.cyteria.ixlanor.ai.plumbing.logic.RemoteStorage;
import com.cyteria.ixlanor.ai.plumbing.logic.recording.SignalRecorderWrapper;
import com.cyteria.ixlanor.ai.plumbing.logic.recording.SignalRecordingRepository;
import com.cyteria.ixlanor.ai.plumbing.remoteconfig.RemoteConfigLogic;
import com.cyteria.ixlanor.ai.plumbing.settings.AppSettings;
import com.cyteria.ixlanor.ai.plumbing.settings.DebugSettings;
import com.cyteria.ixlanor.ai.plumbing.settings.CyteriaSettings;
import com.cyteria.ixlanor.ai.plumbing.presentation.CyteriaApplication;
import com.cyteria.ixlanor.ai.plumbing.user.UserService;
import com.cyteria.ixlanor.ai.plumbing.cyteria.ICyteriaWrapper;
import com.cyteria.ixlanor.ai.plumbing.cyteria.CyteriaWrapper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ModuleProvider
{
    private static final String PREFS_NAME = "IXLANOR_SETTINGS";

    private final ICyteriaWrapper _cyteriaWrapper;
    private final Analytics _analytics;
    private final RemoteStorage _remoteStorage;
    private final AppSettings _appSettings;
    private final UserService _userService;
    private final RemoteConfigLogic _remoteConfigLogic;

    private CyteriaSettings _cyteriaSettings;
    private SignalRecorderWrapper _signalRecorderWrapper;
    private SignalRecordingRepository _debugRecordingRepo;
    private DebugSettings _debugSettings;

    /**
     * One background thread is shared by analytics and the debug recording repository, so work
     * submitted by either runs one task at a time, in submission order.
     */
    private ExecutorService _executorService = Executors.newSingleThreadExecutor();
    private BatteryMonitor _batteryMonitor;

    /**
     * Order matters because each service is built only after the ones passed into it: analytics
     * needs the battery monitor and executor, and remote config needs storage, settings and
     * analytics. Most services receive the application context; DebugSettings alone gets the
     * context exactly as passed.
     */
    public ModuleProvider(final Context context)
    {
        _batteryMonitor = new BatteryMonitor(context.getApplicationContext());
        _appSettings = new AppSettings(context.getApplicationContext());
        _remoteStorage = new RemoteStorage();
        _analytics = new Analytics(context.getApplicationContext(), _batteryMonitor, _executorService);
        _remoteConfigLogic = new RemoteConfigLogic(context.getApplicationContext(), _remoteStorage, _appSettings, _analytics);
        _cyteriaSettings = new CyteriaSettings(context.getApplicationContext());
        // The application context must be a CyteriaApplication or this cast throws
        // ClassCastException. The user service comes from that application's container, so it is
        // shared rather than created here.
        _userService = ((CyteriaApplication) context.getApplicationContext()).getAppContainer().userService;
        _debugSettings = new DebugSettings(context, _userService);
        _cyteriaWrapper = new CyteriaWrapper(_analytics, _cyteriaSettings, _debugSettings);
        _debugRecordingRepo = new SignalRecordingRepository(_remoteStorage, _executorService);
    }

    /**
     * Call once after construction. Until then provideSignalRecorderWrapper returns null. The
     * recorder wrapper is created last because it takes its recorder from the already initialised
     * Cyteria wrapper.
     */
    public void init(Context context)
    {
        _cyteriaWrapper.init(context.getApplicationContext());
        _signalRecorderWrapper = new SignalRecorderWrapper(context.getApplicationContext(), _cyteriaWrapper.getSignalRecorder());
    }

    public CyteriaSettings provideCyteriaSettings() { return _cyteriaSettings; }

    public Analytics provideAnalytics() { return _analytics; }

    public ICyteriaWrapper provideCyteriaWrapper() { return _cyteriaWrapper; }

    public AppSettings provideAppSettings() { return _appSettings; }

    public RemoteStorage provideRemoteStorage()
    {
        return _remoteStorage;
    }

    /**
     * Returns null until init has run.
     */
    public SignalRecorderWrapper provideSignalRecorderWrapper() { return _signalRecorderWrapper; }

    public SignalRecordingRepository provideDebugRecordingRepository() { return _debugRecordingRepo; }

    /**
     * After this the executor field is null, so a second cleanup call skips the shutdown. Services
     * that were given the executor still hold it, and anything they submit afterwards is rejected,
     * while tasks already submitted still run.
     */
    public void cleanup()
    {
        if(_remoteStorage != null)
            _remoteStorage.cleanup();
        if(_cyteriaWrapper != null)
            _cyteriaWrapper.cleanup();
        if(_executorService != null)
        {
            _executorService.shutdown();
            _executorService = null;
        }
    }

    public DebugSettings provideDebugSettings() { return _debugSettings; }

    public UserService getUserService()
    {
        return _userService;
    }

    public BatteryMonitor provideBatteryMonitor() { return _batteryMonitor; }

    public RemoteConfigLogic provideRemoteConfigLogic() { return _remoteConfigLogic; }
}
