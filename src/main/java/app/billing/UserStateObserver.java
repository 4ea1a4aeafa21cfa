/*
 * Decides, for each input of warrantyLiveData, whether to start a warranty fetch, which needs both
 * a user and a PurchaseSnapshot. A new snapshot fetches only for a signed-in user. A new user
 * state is stored first, then fetches if a snapshot exists and the user is signed in. A
 * connectivity change to true fetches again when the last result is missing or an error.
 */
package app.billing;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.cyteria.ixlanor.ai.plumbing.user.UserService.UserState;

public final class UserStateObserver
        implements Observer {
    // 0: purchase snapshot, 1: user state, otherwise: connectivity flag
    public final int kind;
    public final WarrantyViewModel viewModel;

    public UserStateObserver(WarrantyViewModel warrantyViewModel, int kind) {
        this.kind = kind;
        this.viewModel = warrantyViewModel;
    }

    @Override
    public final void onChanged(Object object) {
        WarrantyViewModel warrantyViewModel = this.viewModel;
        switch (this.kind) {
            case 0: {
                PurchaseSnapshot purchaseSnapshot = (PurchaseSnapshot) object;
                // The user stays null until the first user-state update reaches case 1.
                UserState userState = warrantyViewModel.user;
                if (userState != null && userState.isSignedIn()) {
                    warrantyViewModel.fetchWarranty(warrantyViewModel.user.getUserId(), warrantyViewModel.user.getToken(), purchaseSnapshot);
                }
                return;
            }
            case 1: {
                UserState userState = (UserState) object;
                // Null until PurchasesObserver has both purchases and product details.
                PurchaseSnapshot purchaseSnapshot = warrantyViewModel.purchaseLiveData.getValue();
                warrantyViewModel.user = userState;
                if (purchaseSnapshot != null && userState.isSignedIn()) {
                    warrantyViewModel.fetchWarranty(userState.getUserId(), userState.getToken(), purchaseSnapshot);
                }
                return;
            }
            default: {
                Boolean bl2 = (Boolean) object;
                PurchaseSnapshot purchaseSnapshot = warrantyViewModel.purchaseLiveData.getValue();
                if (bl2) {
                    LiveData liveData = warrantyViewModel.warrantyLiveData;
                    // retry only when nothing was loaded yet or the last load failed
                    if (liveData.getValue() == null || ((Resource) liveData.getValue()).error != null) {
                        // Unlike the other cases, this checks only that a user exists, not that it
                        // is signed in.
                        UserState userState = warrantyViewModel.user;
                        if (userState != null && purchaseSnapshot != null) {
                            warrantyViewModel.fetchWarranty(userState.getUserId(), warrantyViewModel.user.getToken(), purchaseSnapshot);
                        }
                    }
                }
                return;
            }
        }
    }
}
