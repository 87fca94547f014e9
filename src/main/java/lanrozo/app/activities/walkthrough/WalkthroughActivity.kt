/*
 * Shows a walkthrough taken from remote config as pages in a pager, with one dot indicator per
 * page and a continue button. onCreate does all the setup: it leaves at once when there is no
 * config or no items, then builds the adapter, the dots and the page listener that recolors the
 * dots. Each press of the button moves one page forward. A press on the last page instead hides
 * the pager, dots and button and opens a dismissible billing dialog, and dismissing that dialog
 * finishes the activity. A launch with action "SPLASH" marks this walkthrough id as seen, and any
 * other launch relabels the button as done.
 */
package lanrozo.app.activities.walkthrough

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewpager.widget.ViewPager
import hashtagmanager.app.R
import lanrozo.app.activities.BaseActivity
import lanrozo.app.billing.BillingHelper
import lanrozo.app.util.AppPreferences
import lanrozo.app.util.FixedDurationScroller
import lanrozo.app.util.RemoteConfig
import java.lang.reflect.Field

class WalkthroughActivity : BaseActivity() {

    companion object {

    }

    private lateinit var pager: ViewPager
    lateinit var adapter: WalkthroughPagerAdapter
    lateinit var pageChangeListener: ViewPager.OnPageChangeListener
    lateinit var ly_dots: LinearLayout
    lateinit var continueButton: Button
    private var action: String? = null
    override fun hasAdBanner(): Boolean {
        return false
    }

    /**
     * Holds the dots in page order, so a dot's index equals its pager position, which
     * onPageSelected relies on.
     */
    val dotViews = mutableListOf<AppCompatImageView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_walkthrough)
        pager = findViewById(R.id.pager)
        ly_dots = findViewById(R.id.ly_dots)
        continueButton = findViewById(R.id.continue_bt)
        action = intent.action
        val walkInfo = RemoteConfig.getWalkthroughInfo()
        // The return is needed because everything below assumes at least one item, and the adapter
        // and listener stay uninitialized on this path.
        if (walkInfo == null || walkInfo.items.size == 0) {
            finish()
            return
        }
        if ("SPLASH" == action) {
            AppPreferences.markAlternateSeen(walkInfo.id)
        } else {
            continueButton.setText(R.string.done)
        }
        adapter = WalkthroughPagerAdapter(supportFragmentManager, walkInfo)
        pager.adapter = adapter

        val size = walkInfo.items.size
        if (size > 0) {
            for (i in 0 until size) {
                val imageView = AppCompatImageView(this)
                val params =
                    LinearLayout.LayoutParams(AppPreferences.dpToPx(10), AppPreferences.dpToPx(10))
                // Each dot is 10dp square, and every dot after the first gets a 5dp left gap;
                // three dots span 10 + 15 + 15 = 40dp.
                if (i != 0) params.leftMargin = AppPreferences.dpToPx(5)
                imageView.layoutParams = params
                if (i == 0) {
                    imageView.setImageResource(R.drawable.dot_black_circle)
                } else {
                    imageView.setImageResource(R.drawable.dot_gray_circle)
                }
                ly_dots.addView(imageView)
                dotViews.add(imageView)
            }
        }
        pageChangeListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
            // Fires on page selection; exactly the dot at that position turns black and every other dot
            // turns gray.
            override fun onPageSelected(position: Int) {
                for (dotIndex in dotViews.indices) {
                    if (position == dotIndex) {
                        dotViews[dotIndex].setImageResource(R.drawable.dot_black_circle)
                    } else {
                        dotViews[dotIndex].setImageResource(R.drawable.dot_gray_circle)
                    }
                }
            }
        }
        // Swap the pager's private scroller for a custom one to change the page-scroll speed
        try {
            // Reflection reaches the pager's private field. If the lookup or assignment throws,
            // the catch below swallows it and the pager keeps its default scroll speed.
            val mScroller: Field = ViewPager::class.java.getDeclaredField("mScroller")
            mScroller.isAccessible = true
            val fixedScroller = FixedDurationScroller(pager.context)
            mScroller.set(pager, fixedScroller)
        } catch (ignored: Throwable) {
        }
        // Clearing first leaves this listener as the only one recoloring the dots.
        pager.clearOnPageChangeListeners()
        pager.addOnPageChangeListener(pageChangeListener)
        // Keeps up to four pages on each side of the current one alive, so moving between nearby
        // pages does not recreate them.
        pager.offscreenPageLimit = 4
        pager.currentItem = 0
        continueButton.setOnClickListener {
            val newPage = pager.currentItem + 1
            // Moves past the last page trigger the dialog; with 3 pages, a press on page 2 gives
            // newPage 3, and 3 >= 3.
            if (newPage >= (pager.adapter as WalkthroughPagerAdapter).count) {
                pager.visibility = View.GONE
                ly_dots.visibility = View.GONE
                continueButton.visibility = View.GONE
                BillingHelper.showDismissibleDialog(this) { finishOnDismiss(it) }
            } else pager.setCurrentItem(pager.currentItem + 1, true)
        }
    }

    private fun finishOnDismiss(dialog: DialogInterface) {
        this@WalkthroughActivity.finish()
    }
}
