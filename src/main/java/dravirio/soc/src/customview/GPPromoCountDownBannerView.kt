/*
 * A banner that shows a promo countdown, bound to a GPPromoCountDownBannerData and a callback that
 * opens the purchase dialog. bind inflates the layout into this view, fills the countdown and HTML
 * header text, and starts a one-second CountDownTimer that refreshes the countdown on each tick.
 * Near the end of the countdown it asks the app-wide listener to check promo availability again.
 * The close button sets isClosed, which the setVisibility override uses to keep the banner hidden,
 * and the timer is cancelled when the view leaves the window.
 */
package dravirio.soc.src.customview

import android.content.Context
import android.os.Build
import android.os.CountDownTimer
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import hashtagmanager.app.R.layout as LayoutIds
import hashtagmanager.app.R.id as ViewIds
import dravirio.soc.src.AppComponents
import java.util.concurrent.TimeUnit

class GPPromoCountDownBannerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
)
    : LinearLayout(context, attrs, defStyleAttr)
{
    private lateinit var content: View
    private lateinit var tvCountDown: TextView
    private lateinit var tvDesc: TextView
    private lateinit var btClose: Button
    private lateinit var btSee: Button

    private var timer: CountDownTimer? = null
    private var data: GPPromoCountDownBannerData? = null
    private var isClosed = false

    /**
     * Must run before anything that calls setRemainingText, because it assigns the lateinit views;
     * each call inflates the layout into this view again.
     */
    fun bind(data: GPPromoCountDownBannerData, openProBuyDialog: () -> Unit) {
        this.data = data
        content = View.inflate(context, LayoutIds.gp_view_pro_countdown_banner, this)

        tvCountDown = content.findViewById(ViewIds.tv_remaining)
        tvDesc = content.findViewById(ViewIds.tv_desc)
        btClose = content.findViewById(ViewIds.close)
        btSee = content.findViewById(ViewIds.bt_see)

        // Fills the text right away, so it does not stay empty until the first tick.
        setRemainingText(data.remainingTimeInMillis)

        // The two-argument Html.fromHtml exists only from API 24 (N); older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvDesc.text = Html.fromHtml(data.headerText, Html.FROM_HTML_MODE_LEGACY)
        } else {
            tvDesc.text = Html.fromHtml(data.headerText)
        }

        timer = object : CountDownTimer(data.remainingTimeInMillis, 1_000) {
            override fun onFinish() {}
            override fun onTick(millisUntilFinished: Long) {
                setRemainingText(millisUntilFinished)
                // Shortly after the countdown runs out, re-check whether the promo is still available
                if (millisUntilFinished < 1_100)
                    // Posting through tvDesc runs the check on the UI thread; the 2_000 ms delay
                    // lands it about a second after the final tick.
                    tvDesc.postDelayed({
                        AppComponents.getInstance().listener.checkIfYearlyPromoAvailable()
                    }, 2_000)
            }
        }.apply {
            start()
        }

        btClose.setOnClickListener {
            // Set before hiding so the setVisibility override can block any later VISIBLE.
            isClosed = true
            visibility = GONE
        }

        btSee.setOnClickListener {
            openProBuyDialog()
        }

        // A tap anywhere on the banner opens the purchase dialog, as the See button does.
        setOnClickListener {
            openProBuyDialog()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the ticks from updating a view that is no longer on screen.
        timer?.cancel()
    }

    // Once closed by the user, the banner stays hidden
    override fun setVisibility(visibility: Int) {
        // Only VISIBLE is overridden; INVISIBLE and GONE pass through unchanged.
        if (visibility == View.VISIBLE && isClosed) {
            super.setVisibility(GONE)
        } else {
            super.setVisibility(visibility)
        }
    }

    /**
     * For example, 3_725_000 ms gives 1 h, 62 % 60 = 2 min and 3725 % 60 = 5 s, shown as
     * "01:02:05". Hours do not wrap, so 100 or more hours show three digits.
     */
    private fun setRemainingText(remainingTimeInMillis: Long) {
        tvCountDown.text = String.format(
            "%02d:%02d:%02d",
            TimeUnit.MILLISECONDS.toHours(remainingTimeInMillis),
            TimeUnit.MILLISECONDS.toMinutes(remainingTimeInMillis) % 60,
            TimeUnit.MILLISECONDS.toSeconds(remainingTimeInMillis) % 60
        )
    }
}
