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
     * The router doubles as the view, so the casts to SettingsRouter below get back the object
     * passed in.
     */
    private val view: DeleteYourAccountView? = router
    private val analytics: AnalyticsLogger = analytics
    /**
     * Starts empty and is replaced only by a submit that finds user state.
     */
    private var supportData = SupportData()
    private val userLiveData = userService.publicState

    /**
     * Does nothing without a router. The new fragment gets its own presenter built from the
     * router's services, with that fragment as its view.
     */
    override fun goToSecondStep() {
        if (view != null) {
            val router = view as SettingsRouter
            val activity = router.activity
            val fragment = activity.goToSmallScreen(
                DeleteConfirmFragment::class.java,
                true,
                null,
                activity.getString(R.string.delete_your_account)
            ) as DeleteConfirmFragment
            fragment.setPresenter(
                DeleteYourAccountPresenter(
                    fragment,
                    router.analytics,
                    router.userService,
                    router.cyteriaWrapper,
                    router
                )
            )
            activity.setToolbarTitle(activity.getString(R.string.delete_your_account))
        }
    }

    override fun cancel() {
        view?.navigateToAccount()
    }

    override fun submitDeleteRequest() {
        val userProblem = presenterView.getScreenTitle()
        val userState = userLiveData.value
        // Without user state, the problem is added to the previous supportData: the empty default
        // or an earlier submit's data.
        if (userState != null) {
            // Support data carries the registered user's details
            val deviceInfo = LinkedHashMap<String, String>()
            val userInfo = LinkedHashMap<String, String>()
            val registrationInfo = userState.registrationInfo
            if (registrationInfo != null) {
                userInfo["User Email"] = registrationInfo.email
                userInfo["Place of Purchase"] = registrationInfo.placeOfPurchase
            }
            // Timestamp is the submit time in epoch milliseconds.
            supportData = SupportData(deviceInfo, userInfo, System.currentTimeMillis())
            Log.d("[DeleteYourAccountPresenterImpl]", supportData.toString())
        }
        supportData.addUserProblem(userProblem)
        if (view != null) {
            // The task receives this instance; a later submit with user state assigns a new object
            // to the field.
            val data = supportData
            val router = view as SettingsRouter
            val activity = router.activity
            val dialogFragment = activity.goToSmallScreen(
                ConfirmDialogFragment::class.java,
                true,
                null,
                activity.getString(R.string.delete_your_account)
            ) as ConfirmDialogFragment
            dialogFragment.setPresenter(
                DeleteRequestTask(
                    dialogFragment,
                    router.cyteriaWrapper,
                    router.userService,
                    data,
                    router
                )
            )
            activity.setToolbarTitle(activity.getString(R.string.delete_your_account))
        }
    }

    /**
     * The status becomes the dialog body, with no title.
     */
    override fun reportUserProblem(status: String) {
        view?.showInfoDialog(null, status)
    }

    override fun getAnalytics(): AnalyticsLogger? {
        return analytics
    }
}
