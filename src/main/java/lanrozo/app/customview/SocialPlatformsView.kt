/*
 * Shows the social platforms as a snapping horizontal picker with dots in the gaps between items,
 * and reports which platform settles at the snap point. On its first resume it waits 300 ms,
 * scales its dp sizes to the screen width, builds the RecyclerView with PlatformsLayoutManager,
 * jumps to the platform from AppPreferences near the middle of a huge position range and creates
 * the dots. On each scroll the layout manager rescales children by distance from the centre and
 * moves the dots, and once scrolling stops the listener posts the snapped platform to
 * currentItemLiveData. Scroll-state haptics stay off while paused or repositioning and return one
 * second later.
 */
package lanrozo.app.customview

import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import hashtagmanager.app.R

import lanrozo.app.App
import lanrozo.app.activities.BaseActivity
import lanrozo.app.adapters.SocialPlatformsAdapter
import lanrozo.app.enums.SocialPlatforms
import lanrozo.app.util.BaseInjector
import lanrozo.app.util.AppPreferences

import kotlin.math.absoluteValue
import kotlin.math.min

class SocialPlatformsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), LifecycleObserver {

    private val activityHolder = BaseInjector(context)

    private var platforms : List<SocialPlatforms>

    private lateinit var adapter : SocialPlatformsAdapter
    private lateinit var layoutManager: PlatformsLayoutManager
    private lateinit var snapHelper: LinearSnapHelper
    private lateinit var content: ViewGroup

    private lateinit var rvPlatforms: RecyclerView
    private lateinit var lyPlatformDots: RelativeLayout
    private val dotViews: MutableList<AppCompatImageView> = mutableListOf()
    private var dotSize: Int = 4
    private var itemGap: Int = 12
    private var itemWidth: Int = 48
    private val minScale: Float = 0.4f
    private val visibleItems: Int = 7

    private var initialized: Boolean = false

    private val currentItemLiveData: MutableLiveData<SocialPlatforms> = MutableLiveData()

    private val hapticHandler = Handler()
    private val initHandler = Handler()

    init {
        platforms = SocialPlatforms.getPlatformList()
        initViews(context, attrs, defStyleAttr)
    }

    private fun initViews(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        content = View.inflate(context, R.layout.view_social_platforms, this) as ViewGroup
        rvPlatforms = content.findViewById(R.id.rv_platforms)
        lyPlatformDots = content.findViewById(R.id.ly_dots)

        rvPlatforms.isHapticFeedbackEnabled = false
        // Removing first keeps a single registration; a LifecycleRegistry brings a newly added
        // observer up to its current state, so onResume also runs when the activity is already
        // resumed.
        with(getBaseActivity().lifecycle) {
            removeObserver(this@SocialPlatformsView)
            addObserver(this@SocialPlatformsView)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        content.updateLayoutParams<ViewGroup.LayoutParams> {
            height = AppPreferences.dpToPx(itemWidth + 8)
        }
        // Remove-then-observe keeps repeated attaches from registering twice, and using the
        // activity as owner ends the observation when it is destroyed.
        App.app.dataRepository.getPlatformPickerVisibility().removeObserver(visibilityObserver)
        App.app.dataRepository.getPlatformPickerVisibility().observe(getBaseActivity(), visibilityObserver)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        if (!initialized) scheduleSetup() else scheduleHapticEnable()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        hapticHandler.removeCallbacksAndMessages(null)
        // Dropping a pending setup leaves initialized false, so the next resume schedules it
        // again.
        initHandler.removeCallbacksAndMessages(null)
        rvPlatforms.isHapticFeedbackEnabled = false
    }

    private fun scheduleSetup() {
        initHandler.postDelayed({
            if (isAttachedToWindow && !getBaseActivity().isFinishing) {
                computeItemSizes()
                setupRecycler()
                initialized = true
            }
        }, 300)
    }

    // Scales item, gap and dot sizes so that the visible items fit the screen width
    private fun computeItemSizes() {
        val oneItem = AppPreferences.dpToPx(itemWidth)
        val gap = AppPreferences.dpToPx(itemGap)
        val available = (Resources.getSystem().displayMetrics.widthPixels - AppPreferences.dpToPx(32)) * 1.0f
        // The budget is two items at 0.7 scale plus five full items (6.4 item widths), six gaps
        // and 4 dp; e.g. at one px per dp with 328 px available, desired is 307.2 + 72 + 4 =
        // 383.2.
        val desired = oneItem * (2f * (minScale + (1 - minScale) / 2f) + (visibleItems - 2)) + (visibleItems - 1) * gap + AppPreferences.dpToPx(4)
        val factor = min((available / desired), (4 / 3f))
        // Results are truncated: factor 328 / 383.2 ≈ 0.856 gives itemWidth 41, itemGap 10 and
        // dotSize 3, and the 4/3 cap limits growth on wide screens.
        itemWidth = (itemWidth * factor).toInt()
        itemGap = (itemGap * factor).toInt()
        dotSize = (dotSize * factor).toInt()
    }

    private fun setupRecycler() {
        snapHelper = LinearSnapHelper()
        layoutManager = PlatformsLayoutManager(getBaseActivity())
        rvPlatforms.layoutManager = layoutManager
        rvPlatforms.setHasFixedSize(true)
        adapter = SocialPlatformsAdapter(getBaseActivity(), platforms, itemGap, itemWidth)
        rvPlatforms.adapter = adapter
        snapHelper.attachToRecyclerView(rvPlatforms)

        resetPosition()

        // The 32 dots are three ahead of the first child plus three after each child, which covers
        // at most nine children; beyond that the dotViews index throws inside the layout manager's
        // catch.
        for (i in 0 until 32) {
            val view = AppCompatImageView(context)
            view.scaleType = ImageView.ScaleType.FIT_XY
            view.layoutParams = ViewGroup.MarginLayoutParams(AppPreferences.dpToPx(dotSize), AppPreferences.dpToPx(dotSize)).apply {
                // A start margin of minus its own width keeps each dot just outside the
                // container's start until the layout manager places it.
                marginStart = - AppPreferences.dpToPx(dotSize)
                marginEnd = 0
            }
            view.setImageResource(R.drawable.dot_blue_circle)
            lyPlatformDots.addView(view)
            dotViews.add(view)
        }

        rvPlatforms.removeOnScrollListener(scrollListener)
        rvPlatforms.addOnScrollListener(scrollListener)
    }

    private fun resetPosition() {
        try {
            // Haptics go off first so scroll-state changes caused by this jump do not vibrate;
            // scheduleHapticEnable turns them back on after one second.
            rvPlatforms.isHapticFeedbackEnabled = false
            // Start near the middle of the endless list, at the selected platform
            layoutManager.scrollToPositionWithOffset((Int.MAX_VALUE / 2) - ((Int.MAX_VALUE / 2) % platforms.size) + (AppPreferences.getSocialPlatform().orderInPickerView - 4), 0)
            // A one-pixel scrollBy sends a nonzero dx through PlatformsLayoutManager, which
            // rescales the children and repositions the dots.
            rvPlatforms.scrollBy(1, 0)
            scheduleHapticEnable()
        } catch (throwable : Throwable){
        }
    }

    private val visibilityObserver: Observer<Boolean> = Observer { if (it && initialized) resetPosition() }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Every scroll-state change, not only settling, gives a tick while haptics are
            // enabled; the flag bypasses the user's global haptic setting.
            if (recyclerView.isHapticFeedbackEnabled) {
                recyclerView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
            }

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                snapHelper.findSnapView(layoutManager)?.let {
                    // Posts only when the snapped platform differs from the current value, so
                    // settling again on the same item emits nothing.
                    currentItemLiveData.takeIf { data -> data.value != adapter.getPlatform(layoutManager.getPosition(it)) }?.postValue(adapter.getPlatform(layoutManager.getPosition(it)))
                }
            }
        }
    }

    fun getCurrentItemLiveData() : MutableLiveData<SocialPlatforms> = currentItemLiveData

    private inner class PlatformsLayoutManager(context: Context) : LinearLayoutManager(context, HORIZONTAL, false) {
        private var laidOut = false
        override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
            super.onLayoutChildren(recycler, state)
            scrollHorizontallyBy(0, recycler, state)
        }
        override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
            val result = super.scrollHorizontallyBy(dx, recycler, state)
            val count = childCount
            val centerX = width / 2.0f
            if (count > 0) {
                for (i in 0 until count) {
                    val child = getChildAt(i)
                    val childWidth = child!!.width
                    val childCenterX = child.left + childWidth / 2
                    val d = centerX - childCenterX
                    // Scale is 1 - 0.75 * |d| / width up to 0.8 widths away, meeting minScale
                    // exactly there: d = 0 gives 1.0, d = 0.4 * width gives 0.7, and anything
                    // farther gives 0.4.
                    val newXScale = if (d.absoluteValue > childWidth * 0.8) minScale else (-0.75f * (d.absoluteValue / childWidth) + 0.6f) + minScale
                    child.scaleX = newXScale.toFloat()
                    child.scaleY = newXScale.toFloat()
                }
            }

            // Dots are placed on the first pass and on real scrolls; later zero-dx layouts leave
            // them where they are.
            if (!laidOut || dx != 0) {
                laidOut = true
                val gaps = mutableListOf<Float>()
                val gapChildCount = childCount
                if (gapChildCount > 0) {
                    for (i in 0 until gapChildCount - 1) {
                        val child = getChildAt(i)
                        val nextChild = getChildAt(i + 1)
                        // The visible space between two scaled neighbours (gap plus the shrunken
                        // halves of both) minus three dots, split into four equal parts so three
                        // dots sit evenly between them.
                        val gap = (AppPreferences.dpToPx(itemGap).toFloat() + (child!!.width.toFloat() * (1 - child.scaleX) / 2) + (nextChild!!.width.toFloat() * (1 - nextChild.scaleX) / 2) - (3 * AppPreferences.dpToPx(dotSize))) / 4
                        // The first and last pair gaps are added twice, so n >= 3 children give n
                        // + 1 entries: gaps[0] serves the dots before child 0 and gaps[i + 1]
                        // those after child i, e.g. 4 children give 5 entries, the last copying
                        // pair 2.
                        if(i == 0 || i == childCount - 2) gaps.add(gap)
                        gaps.add(gap)
                    }
                }

                dotViews.forEach { view -> view.updateLayoutParams<ViewGroup.MarginLayoutParams> { marginStart = - AppPreferences.dpToPx(dotSize) } }

                // Three dots go before the first item and three after each visible item
                val dotChildCount = childCount
                if (dotChildCount > 0) {
                    for (i in 0 until dotChildCount) {
                        try {
                            val child = getChildAt(i)
                            val startPosition = child?.left?.toFloat() ?: 0f
                            val width = child?.width?.toFloat() ?: 0f
                            // Scaling pivots on the child's centre, so current and end are the
                            // left and right edges as drawn.
                            val current = startPosition + width * (1 - child!!.scaleX) / 2
                            val end = current + child.width * child.scaleX
                            if (i == 0){
                                dotViews[0].updateLayoutParams<ViewGroup.MarginLayoutParams> { marginStart = (current - 3 * gaps[0] - (3 * AppPreferences.dpToPx(dotSize))).toInt() }
                                dotViews[1].updateLayoutParams<ViewGroup.MarginLayoutParams> { marginStart = (current - 2 * gaps[0] - (2 * AppPreferences.dpToPx(dotSize))).toInt() }
                                dotViews[2].updateLayoutParams<ViewGroup.MarginLayoutParams> { marginStart = (current - gaps[0] - AppPreferences.dpToPx(dotSize)).toInt() }
                            }
                            for (g in 0..2) {
                                // Dot g after child i starts at end + (g + 1) * gap + g * dot,
                                // leaving one gap before the next child; with ten or more children
                                // (i + 1) * 3 + g reaches 32 and throws into the catch.
                                dotViews[(i + 1) * 3 + g].updateLayoutParams<ViewGroup.MarginLayoutParams> { marginStart = (gaps[i + 1] * (g + 1) + end + g * AppPreferences.dpToPx(dotSize)).toInt() }
                            }
                        } catch (t: Throwable) {

                        }
                    }
                }
            }
            return result
        }
    }

    private fun enableHaptics(){
        if (isAttachedToWindow && !getBaseActivity().isFinishing) rvPlatforms.isHapticFeedbackEnabled = true
    }

    private fun scheduleHapticEnable() {
        // Clearing first restarts the timer, so haptics return one second after the latest call.
        hapticHandler.removeCallbacksAndMessages(null)
        hapticHandler.postDelayed({ enableHaptics() }, 1000)
    }

    fun getBaseActivity(): BaseActivity {
        return activityHolder.getBaseActivity()
    }

}
