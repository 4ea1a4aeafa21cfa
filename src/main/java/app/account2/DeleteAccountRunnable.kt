/*
 * Carries out one dialog action for the account-deletion fragment, chosen by step. Step 0 swaps
 * any open dialog for a failure dialog and posts a step-2 instance to dismiss it. Step 1 dismisses
 * the dialog directly, and every other value calls fragment.dismissDialog().
 */
package app.account2

import android.app.Dialog
import android.widget.TextView
import com.cyteria.ixlanor.ai.plumbing.R

class DeleteAccountRunnable(
    private val fragment: DeleteAccountStepThreeFragment,
    private val step: Int
) :
    Runnable {

    override fun run() {
        when (step) {
            0 -> {
                fragment.dialog?.dismiss()
                fragment.dialog = fragment.createDialog(R.layout.sending_failed)
                val tv: TextView = fragment.dialog!!.findViewById(R.id.fail_sub_msg)!!
                // The layout's default sub-message stays unless the network check reports no
                // connection.
                if (!fragment.isNetworkAvailable()) {
                    tv.text = fragment.resources.getString(R.string.youre_offline)
                }
                fragment.dialog?.show()
                // Posted on the root view with a 3000 ms delay, so the failure dialog stays up for
                // about three seconds before step 2 closes it.
                fragment.binding.root.postDelayed(
                    DeleteAccountRunnable(fragment, 2), 3000L
                )
            }
            1 -> {
                fragment.dialog?.dismiss()
            }
            2 -> {
                fragment.dismissDialog()
            }
            3 -> {
                fragment.dismissDialog()
            }
            else -> {
                fragment.dismissDialog()
            }
        }
    }

}
