package app.recording;

import com.google.android.gms.common.api.OptionalModuleApi;
import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse;
import com.google.android.gms.common.moduleinstall.ModuleInstall;
import com.google.android.gms.common.moduleinstall.ModuleInstallClient;
import com.google.android.gms.common.moduleinstall.ModuleInstallRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.SignInMethodQueryResult;
import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;

import java.util.List;

import account.ScanResultHandler;
import app.auth.ui.EmailResult;
import app.auth.ui.SignupPresenter;
import app.listeners.MainFailureListener;

/**
 * One success listener for three task types; kind decides how target, argument and value are cast,
 * so a mismatched pairing throws ClassCastException.
 */
public final class TaskResultListener implements OnSuccessListener<Object> {
    public final int kind;
    public final Object target;
    public final Object argument;

    public TaskResultListener(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public void onSuccess(Object value) {
        // 0 is the location settings check, 1 is module availability, and any other value is the
        // sign-in method query.
        switch (this.kind) {
            case 0: {
                LocationFinder self = (LocationFinder) target;
                LocationFinder.ResolvableCallback callback = (LocationFinder.ResolvableCallback) argument;
                LocationSettingsResponse response = (LocationSettingsResponse) value;
                // All location settings are satisfied. The client can initialize
                // location requests here.
                LocationUpdateCallback myLocationCallback = new LocationUpdateCallback(self, callback);

                self.fusedClient.requestLocationUpdates(self.locationRequest, myLocationCallback, null);
                break;
            }
            case 1: {
                MainActivity activity = (MainActivity) this.target;
                OptionalModuleApi api = (OptionalModuleApi) this.argument;
                ModuleAvailabilityResponse response = (ModuleAvailabilityResponse) value;
                // On success, an AvailabilityResponse will be returned.
                // Check if desired modules are available
                if (response.areModulesAvailable()) {
                    activity.onModulesReady();
                } else {
                    // Modules are not present on the device... Make an API call to
                    // installModules to start the installation.

                    // Specify the modules to install and build InstallRequest.
                    ModuleInstallRequest request = ModuleInstallRequest.newBuilder()
                            .addApi(api).build();

                    // Get a ModuleInstallClient given an Activity instance
                    ModuleInstallClient client = ModuleInstall.getClient(activity);

                    // Start installation of the specified modules.
                    client.installModules(request)
                            .addOnSuccessListener(new ScanResultHandler(activity, 1))
                            .addOnFailureListener(new MainFailureListener(activity, 1));
                }
                break;
            }
            // Any kind other than 0 or 1 lands here.
            default: {
                SignupPresenter signupPresenter = (SignupPresenter) this.target;
                String email = (String) this.argument;
                SignInMethodQueryResult result = (SignInMethodQueryResult) value;
                // used for checking if email exists in database.
                if (result != null) {
                    List<String> signInMethods = result.getSignInMethods();
                    // No sign-in methods means the address is not registered yet.
                    if (signInMethods != null && signInMethods.isEmpty()) {
                        signupPresenter.emailResultState.setValue(new EmailResult(1, email));
                    }
                }
            }
        }
    }
}
