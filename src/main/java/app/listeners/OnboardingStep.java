/*
 * Runnable that carries out one of three steps on a MainFlowController, chosen by the step number
 * given at construction. Step 0 pops the setup fragment off the back stack. It then either shows a
 * tip fragment, whose two actions are new OnboardingStep instances for steps 1 and 2, or goes
 * straight to showWarrantyOrScanner. Step 1 calls showWarrantyOrScanner, and any other step opens
 * the settings screen on the battery safety instructions.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.settings.prefs.PreferencesStore;
import app.ui.fragment.SetupFragment;
import app.tips.TipOfTheWeekFragment;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.MainActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.SettingsActivity;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public final class OnboardingStep implements Runnable
{
    public final int step;
    public final MainFlowController owner;

    public OnboardingStep(final MainFlowController controller, final int step) {
        super();
        this.step = step;
        this.owner = controller;
    }

    @Override
    public final void run() {
        final int step = this.step;
        final MainFlowController controller = this.owner;
        switch (step) {
            case 0:
                {
                    FragmentManagerProvider activity = controller.activity;
                    if (activity != null) {
                        FragmentManager supportFragmentManager = ((MainActivity) activity).getSupportFragmentManager();
                        String canonicalName = SetupFragment.class.getCanonicalName();
                        // POP_BACK_STACK_INCLUSIVE removes the SetupFragment entry itself together
                        // with every entry above it.
                        supportFragmentManager.popBackStack(canonicalName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    // the storage tip is shown again once the configured number of days has passed
                    int int1 = (int) controller.stateStore.remoteConfig.getDouble("storage_instructions_appearance");
                    PreferencesStore n;
                    // A missing timestamp defaults to 0, so the elapsed span becomes the whole
                    // time since the epoch.
                    Date date = new Date((n = controller.preferences).preferences.getLong("STORAGE_TIP_DAYS_TIMING", 0L));
                    long elapsed = new Date().getTime() - date.getTime();
                    // The remote double is truncated to int, toDays truncates too, and the test is
                    // strict. With a configured 7.9, the limit is 7. An elapsed 7.9 days counts as
                    // 7 and the tip stays hidden, while 8 days shows it.
                    if (TimeUnit.MILLISECONDS.toDays(elapsed) > int1) {
                        // The timestamp is saved before the transaction runs, so the interval
                        // restarts even if the transaction below throws.
                        n.preferences.edit().putLong("STORAGE_TIP_DAYS_TIMING", new Date().getTime()).apply();
                        Fragment fragment = new TipOfTheWeekFragment(new OnboardingStep(controller, 1), new OnboardingStep(controller, 2));
                        FragmentActivity fragmentActivity = (MainActivity) activity;
                        FragmentManager supportFragmentManager = fragmentActivity.getSupportFragmentManager();
                        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                        String canonicalName = TipOfTheWeekFragment.class.getCanonicalName();
                        try {
                            fragment.setArguments(null);
                            transaction.replace(R.id.contentFrame, fragment, canonicalName);
                            // commitAllowingStateLoss lets the replace go through after the
                            // activity state was saved, and executePendingTransactions runs it at
                            // once.
                            transaction.commitAllowingStateLoss();
                            fragmentActivity.getSupportFragmentManager().executePendingTransactions();
                        }
                        catch (Exception ex) {
                            // A failure here is only printed, and the step ends with neither the
                            // tip nor showWarrantyOrScanner.
                            ex.printStackTrace();
                        }
                    }
                    else {
                        controller.showWarrantyOrScanner();
                    }
                    return;
                }
            case 1:
                controller.showWarrantyOrScanner();
                return;
            default:
                {
                    Activity activity;
                    // Every step value other than 0 and 1 lands here, for example 2 from the tip
                    // fragment's second action.
                    Intent intent = new Intent(activity = (Activity) controller.activity, SettingsActivity.class);
                    intent.putExtra("EXTRA_SCREEN", "SCREEN_BATTERY_SAFETY_INSTRUCTIONS");
                    activity.startActivity(intent);
                    return;
                }
        }
    }
}
