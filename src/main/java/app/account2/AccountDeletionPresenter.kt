/*
 * Runs the third step of account deletion: it sends a support request built from the given
 * SupportData, and it can update the account email, revoke Google access and disconnect a wireless
 * sensor. It is its own callback for the support request. A finished request dismisses the
 * progress dialog and signs the user out through the view, and an error asks the view to update
 * its layout. User id, token and registration info are read from userService.publicState each time
 * they are needed. onContinueClicked blocks a new request that comes within twenty minutes of the
 * last one.
 */
package app.account2

import android.util.Log
import app.base.BasePresenter
import app.device.CyteriaManager
import app.device.CyteriaManager2
import com.ai.t.network.NetworkCallback
import com.ai.t.network.RestError
import com.ai.t.network.RestResponse
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.tasks.Task
import com.ixlanor.ai.sdk.cyteria.SensorType
import com.cyteria.ixlanor.ai.plumbing.net.entities.UserEntity
import com.cyteria.ixlanor.ai.plumbing.presentation.menu.help.supportmailentities.SupportData
import com.cyteria.ixlanor.ai.plumbing.user.UserService
import settings.SettingsRouter

class AccountDeletionPresenter(
    deleteYourAccountScreen: DeleteAccountStepThreeFragment,
    val cyteriaWrapper: CyteriaManager,
    val userService: UserService,
    val supportData: SupportData,
    navigator: SettingsRouter) : BasePresenter<DeleteAccountPresenter.DeleteAccountView>(deleteYourAccountScreen), DeleteAccountPresenter, NetworkCallback<SupportData> {
    val navigator: SettingsRouter = navigator
    val userLiveData = userService.publicState
    /**
     * Runs when the support request from deleteAccount completes, and ends in signing the user
     * out.
     */
    override fun onNetFinished(response: RestResponse<SupportData>?): Boolean {
        view?.dismissDialogOnPost()
        val state = userLiveData.value
        state?.registrationInfo?.getEmail()
        state?.registrationInfo?.getFullName()
        Log.d("l", "logout")
        view.signOut()
        return false
    }

    override fun onNetError(e: RestError?): Boolean {
        view?.postLayoutUpdate()
        return false
    }

    /**
     * With no network, nothing is sent and the view gets the same postLayoutUpdate call as
     * onNetError. Otherwise the result arrives in this presenter's onNetFinished or onNetError.
     */
    override fun deleteAccount() {
        view.apply {
            if (isNetworkAvailable) {
                showSendingEmailProgress()

                // Both userId and token are null when publicState holds no value; they are passed
                // on as they are.
                val state = userLiveData.value
                val userId = state?.getUserId()
                val token2 = state?.getToken()
                userService.sendSupportRequest(
                    userId,
                    token2,
                    supportData,
                    this@AccountDeletionPresenter
                )
            } else {
                postLayoutUpdate()
            }
        }
    }

    /**
     * Sets the new email on the registration info from the current state, then sends that object
     * to registerUser.
     */
    override fun updateEmail(updatedEmail: String) {
        view.showEmailUpdateProgress()

        val state = userLiveData.value
        val registrationInfo = state?.registrationInfo
        registrationInfo?.setEmail(updatedEmail)
        val userId = state?.getUserId()
        val token2 = state?.getToken()
        userService.registerUser(userId, token2, registrationInfo,
            object : NetworkCallback<UserEntity> {
                override fun onNetFinished(restResponse: RestResponse<UserEntity>): Boolean {
                    // Both outcomes go through postToUi, so the view changes run through the
                    // view's own UI posting.
                    view?.postToUi(Runnable {
                        view.showEmailUpdateSucceeded()
                    })
                    return false
                }

                override fun onNetError(restError: RestError): Boolean {
                    view?.postToUi(Runnable {
                        view.showEmailUpdateFailed()
                    })
                    return false
                }
            })
    }

    /**
     * Returns the sign-out task so the caller can attach its own listeners.
     */
    override fun revokeGoogleAccess(googleSignInClient: GoogleSignInClient): Task<Void> {
        return userService.signOut(googleSignInClient)
            .addOnFailureListener { e: Exception -> }
    }

    /**
     * 1000 * 60 * 20 = 1,200,000 ms, or 20 minutes. For example, a request sent 5 minutes ago
     * shows the alert. A lastRequestTime of 0 counts as never sent, so the request goes ahead.
     */
    override fun onContinueClicked() {
        if ((userService.lastRequestTime > 0) &&
            System.currentTimeMillis() - userService.lastRequestTime <= 1000 * 60 * 20
        ) {
            view.showEmailRecentlySentAlert()
        } else {
            deleteAccount()
        }
    }

    override fun navigateBack() {
        (navigator as SettingsRouter).navigateToAccount()
    }

    /**
     * cyteriaWrapper must be a CyteriaManager2, or the cast throws. A null descriptor counts as
     * WIRELESS, so a disconnect is still tried when no descriptor is known.
     */
    override fun disconnectSensor() {
        val wrapper = cyteriaWrapper as CyteriaManager2
        val deviceDescriptor = wrapper.getDeviceDescriptor2()

        if ((if ((deviceDescriptor != null)) deviceDescriptor.sensorType else SensorType.WIRELESS) == SensorType.WIRELESS) {
            val device = wrapper.cyteria
            device?.disconnectCyteria();
        }
    }

    /**
     * Fills in the screen's email field at construction when a state is already there. The !!
     * throws if that state has no email.
     */
    init {
        Log.d("l", supportData.toString())
        val state = userLiveData.value
        if (state != null) {
            deleteYourAccountScreen.setUserEmail(state.registrationInfo.getEmail()!!)
        }
    }

    companion object {
        const val DEFAULT_ID: Int = 0
    }
}
