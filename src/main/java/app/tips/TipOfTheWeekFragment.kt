/*
 * Shows a looping carousel of two tips with tab indicators and next, previous, close and got-it
 * buttons. onViewCreated builds the tip list, hands it to TipOfTheWeekAdapter, adds one tab per
 * tip and schedules the pager onto page 1, the first real tip. InfinitePageChangeCallback reads
 * infiniteViewPager and pagerIndicator from this fragment, so both are set before the callback is
 * registered. The close and got-it buttons run onDismiss, and the tip link runs onTipAction.
 */
package app.tips

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.util.ViewPagerUtils
import com.google.android.material.tabs.TabLayout
import com.cyteria.ixlanor.ai.plumbing.R

class TipOfTheWeekFragment(
    val onDismiss: Runnable,
    val onTipAction: Runnable
) : Fragment(), View.OnClickListener, TipOfTheWeekAdapter.OnTipClickListener {

    lateinit var infiniteViewPager: ViewPager2
    lateinit var pagerIndicator: TabLayout

    val tips = ArrayList<TipOfTheWeekData>()
    lateinit var adapter: TipOfTheWeekAdapter
    lateinit var nextButton: ImageButton
    lateinit var prevButton: ImageButton
    lateinit var closeButton: ImageButton
    lateinit var gotItButton: Button
    lateinit var viewPagerCallback: InfinitePageChangeCallback

    /**
     * The adapter gets this fragment as its listener, so tip link clicks from any page end here.
     */
    override fun onTipClicked() {
        onTipAction.run()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.nextButton -> {
                // This may land on a copy page; when scrolling stops the callback moves to the
                // real page it mirrors.
                infiniteViewPager.currentItem += 1
            }
            R.id.prevButton -> {
                infiniteViewPager.currentItem -= 1
            }
            // Got-it and close dismiss in the same way.
            R.id.gotItButton -> {
                onDismiss.run()
            }
            R.id.closeButton -> {
                onDismiss.run()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tip_of_the_week, container, false)
    }

    /**
     * Needs onViewCreated to have run, since both lateinit fields used here are assigned there and
     * reading them unset throws.
     */
    override fun onDestroy() {
        infiniteViewPager.unregisterOnPageChangeCallback(viewPagerCallback)
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val storageTipTitle = getString(R.string.storage_tip_title)
        val storageTipFirstDescription: String =
            getString(R.string.storage_tip_first_desc)
        val storageTipSecondDescription: String =
            getString(R.string.storage_tip_second_desc)

        // Clearing first keeps the list at two entries if the view is created again for the same
        // fragment instance.
        tips.clear()
        tips.add(
            TipOfTheWeekData(
                storageTipTitle,
                storageTipFirstDescription,
                storageTipSecondDescription,
                R.drawable.temperature_icon
            )
        )

        // Maintaining tip
        val maintainingTipTitle = getString(R.string.maintaining_title)
        val maintainingTipFirstDescription =
            getString(R.string.maintaining_first_description)
        val maintainingTipSecondDescription =
            getString(R.string.maintaining_second_description)

        tips.add(
            TipOfTheWeekData(
                maintainingTipTitle,
                maintainingTipFirstDescription,
                maintainingTipSecondDescription,
                R.drawable.illustrations_charge_the_device
            )
        )

        infiniteViewPager = view.findViewById<ViewPager2>(R.id.infiniteViewPager)!!
        // The adapter builds its own wrapped list at construction, so later changes to tips don't
        // reach it.
        adapter = TipOfTheWeekAdapter(tips)
        adapter.listener = this
        pagerIndicator = view.findViewById<TabLayout>(R.id.pagerIndicator)!!
        nextButton = view.findViewById<ImageButton>(R.id.nextButton)!!
        prevButton = view.findViewById<ImageButton>(R.id.prevButton)!!
        closeButton = view.findViewById<ImageButton>(R.id.closeButton)!!
        gotItButton = view.findViewById<Button>(R.id.gotItButton)!!

        nextButton.setOnClickListener(this)
        prevButton.setOnClickListener(this)
        gotItButton.setOnClickListener(this)
        closeButton.setOnClickListener(this)

        infiniteViewPager.adapter = adapter
        // One tab per real tip, not per adapter item, so tab i - 1 matches pager page i.
        for (i: Int in 1..tips.size) {
            pagerIndicator.addTab(pagerIndicator.newTab())
        }

        ViewPagerUtils.scheduleOnView(
            infiniteViewPager,
            object : Runnable {
                override fun run() {
                    // Page 0 holds a copy of the last tip, so page 1 is where the first real tip
                    // starts.
                    infiniteViewPager.currentItem = 1
                }
            }
        )

        // The adapter holds tips.size + 2 items because of the two copies, so two tips give the
        // callback a pageCount of 4.
        viewPagerCallback = InfinitePageChangeCallback(tips.size + 2, this)
        infiniteViewPager.registerOnPageChangeCallback(viewPagerCallback)
    }
}
