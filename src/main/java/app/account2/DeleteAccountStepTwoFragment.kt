/*
 * Shows the second deletion step, which asks the user why they are leaving. They answer by picking
 * one of four radio options, and the fourth option has a free-text field. onCreate builds the view
 * binding by hand, and every later callback depends on it, so onCreate must run before
 * onCreateView, onCreateOptionsMenu or onViewCreated. The Next menu item stays disabled until an
 * option is checked. Checking an option reveals that option's subtitle or the text field and
 * records a reason. Next swaps in the typed text when the fourth option is checked, then calls
 * presenter.submitDeleteRequest. getDescriptionText joins a fixed intro with the reason.
 */
package app.account2

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import app.base.BaseMvpFragment
import app.collections.ViewFinder
import androidx.core.content.ContextCompat
import app.databinding.FragmentDeleteYourAccountStepTwoBinding
import app.listeners.BrowserLauncher
import com.cyteria.ixlanor.ai.plumbing.R

class DeleteAccountStepTwoFragment :
    BaseMvpFragment<DeleteYourAccountContract>(),
    DeleteYourAccountContract.View2, RadioGroup.OnCheckedChangeListener, View.OnClickListener,
    TextWatcher {

    /**
     * Assigned only in onCreate. onCreateView returns its root, so each view created for this
     * fragment instance reuses the same inflated layout.
     */
    lateinit var binding: FragmentDeleteYourAccountStepTwoBinding
    /**
     * Empty until an option is checked. After that it holds the checked button's label, or the
     * typed text once Next is pressed with the fourth option checked.
     */
    var reason: String = ""
    /**
     * Set in onCreateOptionsMenu. onCheckedChanged reads it only once it has been set; before
     * that, onCreateOptionsMenu applies the checked state itself.
     */
    lateinit var menu: Menu
    val shopLinkSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            BrowserLauncher.openUrl(activity, getString(R.string.cyteria_shop_link))
        }
    }

    val privacyPolicySpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            BrowserLauncher.openUrl(activity, getString(R.string.privacy_policy_link))
        }
    }

    /**
     * Sends the screen name from the analytics lookup, or an empty string when analytics is null
     * or the lookup returns null.
     */
    val optionSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            presenter.reportUserProblem(
                if (presenter.analytics != null) presenter.analytics?.lookupScreenName(DeleteAccountStepTwoFragment::class.java.simpleName) ?: "" else ""
            )
        }
    }

    /**
     * Inflates with no parent and does not attach the result; the layout is handed over later from
     * onCreateView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.fragment_delete_your_account_step_two, null, false)
        // Id of the view being looked up; reported when it is missing from the layout
        var missingId = R.id.cancelBtn
        // Each lookup sits inside the one before it, and missingId is updated just before each
        // lookup. A failure therefore reports the first absent view: if errorMsg is missing, the
        // message names R.id.errorMsg.
        val cancelBtn = ViewFinder.findChildViewById(R.id.cancelBtn, view) as Button?
        if (cancelBtn != null) {
            missingId = R.id.errorMsg
            val errorMsg = ViewFinder.findChildViewById(R.id.errorMsg, view) as TextView?
            if (errorMsg != null) {
                missingId = R.id.firstOptionSubtitle
                val firstOptionSubtitle = ViewFinder.findChildViewById(R.id.firstOptionSubtitle, view) as TextView?
                if (firstOptionSubtitle != null) {
                    missingId = R.id.firstOptionTitle
                    // The first three option buttons are only checked for presence and are not
                    // stored in the binding. The fourth button is stored, because
                    // onOptionsItemSelected compares against its id.
                    if ((ViewFinder.findChildViewById(R.id.firstOptionTitle, view) as RadioButton?) != null) {
                        missingId = R.id.fourthOptionEditText
                        val fourthOptionEditText = ViewFinder.findChildViewById(R.id.fourthOptionEditText, view) as EditText?
                        if (fourthOptionEditText != null) {
                            missingId = R.id.fourthOptionTitle
                            val fourthOptionTitle = ViewFinder.findChildViewById(R.id.fourthOptionTitle, view) as RadioButton?
                            if (fourthOptionTitle != null) {
                                missingId = R.id.radioGroup2
                                val radioGroup2 = ViewFinder.findChildViewById(R.id.radioGroup2, view) as RadioGroup?
                                if (radioGroup2 != null) {
                                    missingId = R.id.secondOptionSubtitle
                                    val secondOptionSubtitle = ViewFinder.findChildViewById(R.id.secondOptionSubtitle, view) as TextView?
                                    if (secondOptionSubtitle != null) {
                                        missingId = R.id.secondOptionTitle
                                        if ((ViewFinder.findChildViewById(R.id.secondOptionTitle, view) as RadioButton?) != null) {
                                            missingId = R.id.stepTwoTitle
                                            val stepTwoTitle = ViewFinder.findChildViewById(R.id.stepTwoTitle, view) as TextView?
                                            if (stepTwoTitle != null) {
                                                missingId = R.id.thirdOptionSubtitle
                                                val thirdOptionSubtitle = ViewFinder.findChildViewById(R.id.thirdOptionSubtitle, view) as TextView?
                                                if (thirdOptionSubtitle != null) {
                                                    missingId = R.id.thirdOptionTitle
                                                    if ((ViewFinder.findChildViewById(R.id.thirdOptionTitle, view) as RadioButton?) != null) {
                                                        binding = FragmentDeleteYourAccountStepTwoBinding(
                                                            view as FrameLayout,
                                                            cancelBtn,
                                                            errorMsg,
                                                            firstOptionSubtitle,
                                                            fourthOptionEditText,
                                                            fourthOptionTitle,
                                                            radioGroup2,
                                                            secondOptionSubtitle,
                                                            stepTwoTitle,
                                                            thirdOptionSubtitle
                                                        )
                                                        // Leaving here skips the exception below, which runs
                                                        // only after a lookup returned null.
                                                        return
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * Stores the menu so onCheckedChanged can enable Next later. Next starts disabled only when
     * nothing is checked. If a checked button is already restored, Next is left enabled.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_delete_your_account, menu)
        this.menu = menu
        if (binding.radioGroup2.checkedRadioButtonId == RadioGroup.NO_ID) {
            menu.findItem(R.id.action_next).isEnabled = false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.root
    }

    /**
     * For example, the reason "Too expensive" gives the intro, a space, then "Too expensive". With
     * no selection, the text ends in a lone space.
     */
    override fun getDescriptionText(): String = getString(R.string.delete_my_account_description_intro) + " " + reason
    /**
     * The first selection enables Next, but only when the menu has already been created. All
     * expandable views are hidden first, so at most one subtitle or the text field shows at a
     * time. Any id other than the first three, including the fourth option's, shows the text
     * field.
     */
    override fun onCheckedChanged(radioGroup: RadioGroup?, id: Int) {
        if (::menu.isInitialized && menu.findItem(R.id.action_next)!= null && !menu.findItem(R.id.action_next).isEnabled)
        menu.findItem(R.id.action_next).isEnabled = true
        binding.firstOptionSubtitle.visibility = View.GONE
        binding.secondOptionSubtitle.visibility = View.GONE
        binding.thirdOptionSubtitle.visibility = View.GONE
        binding.fourthOptionEditText.visibility = View.GONE
        binding.errorMsg.visibility = View.GONE
        when (id) {
            R.id.firstOptionTitle -> {
                binding.firstOptionSubtitle.visibility = View.VISIBLE
            }
            R.id.secondOptionTitle -> binding.secondOptionSubtitle.visibility = View.VISIBLE
            R.id.thirdOptionTitle -> binding.thirdOptionSubtitle.visibility = View.VISIBLE
            else -> {
                binding.fourthOptionEditText.visibility = View.VISIBLE
            }
        }
        // For the fourth option this is the button's label. onOptionsItemSelected replaces it with
        // the typed text.
        reason = view?.findViewById<RadioButton>(id)?.text.toString()
    }

    /**
     * cancelBtn is the only view that registers this listener.
     */
    override fun onClick(view: View?) {
        if (view?.id == R.id.cancelBtn)
            presenter.cancel()
    }

    override fun afterTextChanged(editable: Editable) {
        /*nop*/
    }

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        /*nop*/
    }

    /**
     * Every edit resets the text color to black. The field is capped at 400 characters by
     * LengthFilter, and this check also trims at 399. For example, typing a 399th character shows
     * the toast and cuts the text back to 398. Setting the text calls this method again with 398
     * characters, which is below the limit, so the trimming does not loop. The cursor is then
     * moved to the end.
     */
    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        binding.fourthOptionEditText.setTextColor(
            ContextCompat.getColor(
                binding.fourthOptionEditText.context,
                R.color.black
            )
        )
        // At the length limit, warn and drop the last character
        if (charSequence.length >= 399) {
            Toast.makeText(
                requireContext().applicationContext,
                getString(R.string.max_length_error),
                Toast.LENGTH_SHORT
            ).show()
            binding.fourthOptionEditText.text = Editable.Factory.getInstance()
                .newEditable(charSequence.subSequence(0, (charSequence.length - 1).coerceAtLeast(0)).toString())
            binding.fourthOptionEditText.setSelection(binding.fourthOptionEditText.length())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.radioGroup2.setOnCheckedChangeListener(this)
        // The binding's views outlive a recreated fragment view, so removing before adding keeps
        // this watcher registered only once.
        binding.fourthOptionEditText.removeTextChangedListener(this)
        binding.fourthOptionEditText.addTextChangedListener(this)
        binding.fourthOptionEditText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(400))
        binding.cancelBtn.setOnClickListener(this)
        setLinkText(
            getString(R.string.delete_your_account_first_option_expanded),
            getString(R.string.first_option_link_text),
            shopLinkSpan,
            binding.firstOptionSubtitle
        )
        setLinkText(
            getString(R.string.delete_your_account_second_option_expanded),
            getString(R.string.second_option_link_text),
            optionSpan,
            binding.secondOptionSubtitle
        )
        setLinkText(
            getString(R.string.delete_your_account_third_option_expanded),
            getString(R.string.third_option_link_text),
            privacyPolicySpan,
            binding.thirdOptionSubtitle
        )
        binding.fourthOptionEditText.setOnKeyListener(CharacterLimitKeyListener(this))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only Next is handled here. Other items go straight to super.
        if (item.itemId == R.id.action_next) {
            val id = binding.radioGroup2.getCheckedRadioButtonId()
            // Only the fourth option takes its reason from the text field; the other options keep
            // the label stored by onCheckedChanged.
            if (id == binding.fourthOptionTitle.id) {
                reason = binding.fourthOptionEditText.text.toString()
            }
            presenter.submitDeleteRequest()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private val TAG = DeleteAccountStepTwoFragment::class.simpleName
        const val DEFAULT_ID = 0
        /**
         * Substitutes linkText into the format string, then makes the first occurrence of linkText
         * clickable. The formatted text must contain linkText: otherwise indexOf returns -1 and
         * setSpan throws. LinkMovementMethod is set so taps on the span reach its onClick.
         */
        fun setLinkText(text: String, linkText: String, linkSpan: ClickableSpan, tv: TextView) {
            val text = String.format(text, linkText)
            val ss = SpannableString(text)
            val start = text.indexOf(linkText)
            ss.setSpan(linkSpan, start, start + linkText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tv.text = ss
            tv.movementMethod = LinkMovementMethod.getInstance()
        }
    }
}
