/*
 * Shows the first step of account deletion. The layout is inflated and bound in onCreate,
 * onCreateView hands back that prebuilt root, and onViewCreated wires the cancel button. Cancel
 * goes to presenter.cancel() and the Next menu item goes to presenter.goToSecondStep(). binding
 * must be assigned in onCreate before the view callbacks run, since they read it without a check.
 */
package app.account2

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.base.BaseMvpFragment
import app.databinding.FragmentDeleteYourAccountBinding
import app.collections.ViewFinder
import com.cyteria.ixlanor.ai.plumbing.R

class DeleteYourAccountFragment :
    BaseMvpFragment<DeleteYourAccountContract>(), View.OnClickListener,
    DeleteYourAccountContract.View2 {
    /**
     * Set only in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentDeleteYourAccountBinding

    override fun getDescriptionText(): String {
        TODO("Not yet implemented")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent, so it stays unattached until onCreateView returns it.
        val root = layoutInflater.inflate(R.layout.fragment_delete_your_account, null, false)
        // Bind the child views by hand; the id of the first missing one is reported
        var missingId = R.id.cancelBtn
        val cancelBtn = ViewFinder.findChildViewById(R.id.cancelBtn, root) as Button?
        if (cancelBtn != null) {
            // missingId moves ahead before each lookup, so the exception below names the first
            // view not found. For example, if imageView is absent, the message names
            // R.id.imageView.
            missingId = R.id.imageView
            val imageView = ViewFinder.findChildViewById(R.id.imageView, root) as ImageView?
            if (imageView != null) {
                missingId = R.id.stepOneSubtitle
                val stepOneSubtitle = ViewFinder.findChildViewById(R.id.stepOneSubtitle, root) as TextView?
                if (stepOneSubtitle != null) {
                    missingId = R.id.stepOneTitle
                    val stepOneTitle = ViewFinder.findChildViewById(R.id.stepOneTitle, root) as TextView?
                    if (stepOneTitle != null) {
                        // The cast requires the layout's root to be a FrameLayout; any other root
                        // type throws ClassCastException.
                        binding = FragmentDeleteYourAccountBinding(
                            root as FrameLayout,
                            cancelBtn,
                            imageView,
                            stepOneSubtitle,
                            stepOneTitle
                        )
                        return
                    }
                }
            }
        }
        // Reached only when one of the lookups returned null; getResourceName gives the full
        // package:type/entry name.
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            R.id.action_next -> {
                Log.d("[DeleteYourAccountFragment]: ", "first step Next Pressed!")
                presenter.goToSecondStep()
            }
        }
        // The superclass result is returned even after Next has been handled here.
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_delete_your_account, menu)
    }

    override fun onClick(v: View?) {
        // Only the cancel button is handled; clicks from any other view have no effect.
        when (v?.id) {
            R.id.cancelBtn -> {
                presenter.cancel()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.cancelBtn.setOnClickListener(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returns the root inflated in onCreate instead of inflating here; inflater and container
        // are not used.
        return binding.root
    }
}
