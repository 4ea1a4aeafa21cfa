/*
 * Keeps a ViewPager2 that has one copy page at each end looping, and keeps the owner's indicator
 * tabs in step with the real pages.
 */
package app.tips

import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout

class InfinitePageChangeCallback(
    val pageCount: Int,
    val owner: TipOfTheWeekFragment
) : ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        if (position == 0 || position == pageCount - 1) {
            return
        }
        val pagerIndicator = owner.pagerIndicator
        // Page 1 holds the first real tip, so the tab index is the position minus one.
        val tabAt: TabLayout.Tab? = pagerIndicator.getTabAt(position - 1)
        tabAt?.select()
    }

    override fun onPageScrollStateChanged(state: Int) {
        super.onPageScrollStateChanged(state)
        if (state != 0) {
            return
        }

        val viewPager = owner.infiniteViewPager
        val currentItem = viewPager.currentItem
        if (currentItem == pageCount - 1) {
            owner.infiniteViewPager.setCurrentItem(1, false)
        } else if (currentItem == 0) {
            // With two tips pageCount is 4, so settling on page 0, the copy of the last tip, jumps
            // to page 2.
            owner.infiniteViewPager.setCurrentItem(pageCount - 2, false)
        }
    }
}
