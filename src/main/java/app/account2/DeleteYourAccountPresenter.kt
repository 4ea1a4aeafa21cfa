/*
 * Drives the first account-deletion steps through the settings router. goToSecondStep opens the
 * step-two fragment and gives it a fresh presenter of this class, built from the router's
 * dependencies. submitDeleteRequest collects the view's description text and the current user's
 * registration details into SupportData. It then opens step three with an AccountDeletionPresenter
 * holding that data. cancel returns to the account screen, and reportUserProblem shows the status
 * in an info dialog.
 */
package app.account2

import android.util.Log
import app.analytics.AnalyticsLogger
import app.base.BasePresenter
import app.device.CyteriaManager
import com.cyteria.ixlanor.ai.plumbing.R
import com.cyteria.ixlanor.ai.plumbing.presentation.menu.help.supportmailentities.SupportData
import com.cyteria.ixlanor.ai.plumbing.user.UserService
import settings.SettingsRouter

class DeleteYourAccountPresenter(
    presenterView: DeleteYourAccountContract.View2?,
    analytics: AnalyticsLogger,
    userService: UserService,
    cyteriaWrapper: CyteriaManager,
    router: SettingsRouter
) :
    BasePresenter<DeleteYourAccountContract.View2>(presenterView),
    DeleteYourAccountContract {
    /**
     * The router passed in; the casts to SettingsRouter below get back that object.
     */
    private val navigator: SettingsRouter? = router
    private val analytics: AnalyticsLogger = analytics
    /**
     * Starts empty and is replaced on each submit.
     */
    private var supportData = SupportData()
    /**
     * Only the current value is read, at submit time; nothing observes it, so later state changes
     * are not picked up.
     */
    private val userLiveData = userService.publicState

    override fun goToSecondStep() {
        if (navigator != null) {
            val router = navigator as SettingsRouter
            val activity = router.activity
            val fragment = activity.openFragment(
                DeleteAccountStepTwoFragment::class.java,
                true,
                null,
                activity.getString(R.string.delete_your_account)
            ) as DeleteAccountStepTwoFragment
            // The new fragment gets its own presenter with itself as the view, so no state of this
            // presenter carries over.
            fragment.setPresenter(
                DeleteYourAccountPresenter(
                    fragment,
                    router.analytics,
                    router.userService,
                    router.connectionProvider,
                    router
                )
            )
            activity.setToolbarTitle(activity.getString(R.string.delete_your_account))
        }
    }

    override fun cancel() {
        navigator?.navigateToAccount()
    }

    override fun submitDeleteRequest() {
        val userProblem = view.getDescriptionText()
        val userState = userLiveData.value
        // Without user state, the problem goes into a new supportData with empty maps.
        if (userState != null) {
            // Support data carries the registered user's details
            val deviceInfo = LinkedHashMap<String, String>()
            val userInfo = LinkedHashMap<String, String>()
            // A null registrationInfo leaves userInfo empty; deviceInfo is always empty here.
            val registrationInfo = userState.registrationInfo
            if (registrationInfo != null) {
                userInfo["User Email"] = registrationInfo.email
                userInfo["Place of Purchase"] = registrationInfo.placeOfPurchase
            }
            // The timestamp is milliseconds since the epoch, taken at the moment of submission.
            supportData = SupportData(deviceInfo, userInfo, System.currentTimeMillis())
            Log.d("[DeleteYourAccountPresenterImpl]", supportData.toString())
        } else {
            supportData = SupportData(LinkedHashMap(), LinkedHashMap(), System.currentTimeMillis())
        }
        // Added after the branch so the problem text is recorded whether or not user state was
        // present.
        supportData.addUserProblem(userProblem)
        if (navigator != null) {
            // The task receives this instance; each later submit assigns a new object to the field.
            val data = supportData
            val router = navigator as SettingsRouter
            val activity = router.activity
            val dialogFragment = activity.openFragment(
                DeleteAccountStepThreeFragment::class.java,
                true,
                null,
                activity.getString(R.string.delete_your_account)
            ) as DeleteAccountStepThreeFragment
            // Step three receives the data instance together with the router's connection provider
            // and user service.
            dialogFragment.setPresenter(
                AccountDeletionPresenter(
                    dialogFragment,
                    router.connectionProvider,
                    router.userService,
                    data,
                    router
                )
            )
            activity.setToolbarTitle(activity.getString(R.string.delete_your_account))
        }
    }

    override fun reportUserProblem(status: String) {
        // Passes null as the first argument and the status text as the second.
        navigator?.showInfoDialog(null, status)
    }

    override fun getAnalytics(): AnalyticsLogger? {
        return analytics
    }
}
