/*
 * Shows a closable banner that counts down from the bound duration in one-second ticks, shown as
 * hours:minutes:seconds. bind must run before anything else, because it inflates the layout, fills
 * the lateinit view fields and starts the timer. Near the end of the countdown it asks the billing
 * client's listener to recheck yearly promo availability. Closing sets a flag that setVisibility
 * keeps honouring; detaching cancels the timer.
 */
package dravirio.soc.src.customview

import android.content.Context
import android.os.Build
import android.os.CountDownTimer
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import hashtagmanager.app.R.layout as LayoutIds
import hashtagmanager.app.R.string as StringIds
import hashtagmanager.app.R.id as ViewIds
import dravirio.soc.src.GPBillingClient
import java.util.concurrent.TimeUnit

class GPProDialogPromoCountDownView @kotlin.jvm.JvmOverloads constructor(context: Context,
                                                                         attrs: AttributeSet? = null,
                                                                         defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr)
{
    private var data: GPProDialogCountDownData? = null
    private var timer: CountDownTimer? = null
    private var closed = false

    private lateinit var content: View
    private lateinit var headerText: TextView
    private lateinit var descText: TextView
    private lateinit var countDownText: TextView
    private lateinit var closeButton: ImageButton

    /**
     * Hours are not wrapped, so 90,061,000 ms gives 25:01:01; only minutes and seconds are taken
     * modulo 60.
     */
    private fun setRemainingText(remainingTimeInMillis: Long)
    {
        countDownText.text = context.getString(StringIds.countdown_remaining_time,
                String.format("%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(remainingTimeInMillis),
                        TimeUnit.MILLISECONDS.toMinutes(remainingTimeInMillis) % 60,
                        TimeUnit.MILLISECONDS.toSeconds(remainingTimeInMillis) % 60))
    }

    fun bind(data: GPProDialogCountDownData)
    {
        this.data = data

        // Each call inflates another copy of the layout into this view and creates a new timer,
        // replacing the timer reference.
        content = inflate(context, LayoutIds.gp_view_pro_countdown, this)
        countDownText = content.findViewById(ViewIds.tv_remaining)
        headerText = content.findViewById(ViewIds.tv_header)
        descText = content.findViewById(ViewIds.tv_desc)
        closeButton = content.findViewById(ViewIds.close)

        setRemainingText(data.remainingTimeInMillis)

        headerText.text = data.headerText

        // FROM_HTML_MODE_LEGACY exists only from API 24, so older devices use the deprecated
        // one-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            descText.text = Html.fromHtml(data.descText, Html.FROM_HTML_MODE_LEGACY)
        }
        else
        {
            @Suppress("DEPRECATION")
            descText.text = Html.fromHtml(data.descText)
        }

        timer = object : CountDownTimer(data.remainingTimeInMillis, 1000 /*1s*/)
        {
            override fun onFinish()
            {}

            override fun onTick(millisUntilFinished: Long)
            {
                setRemainingText(millisUntilFinished)

                // With ticks about a second apart, a value under 1100 ms is normally the last
                // tick, so the recheck runs 2 s later, after the countdown has ended.
                if (millisUntilFinished < 1100)
                {
                    // Posting on a view runs the callback on the UI thread.
                    descText.postDelayed({
                        GPBillingClient.getInstance().listener.checkIfYearlyPromoAvailable()
                    }, 2000)
                }
            }
        }

        timer?.start()

        closeButton.setOnClickListener { view -> onCloseClicked(view) }
    }

    private fun onCloseClicked(view: View)
    {
        closed = true
        visibility = View.GONE
    }

    override fun onDetachedFromWindow()
    {
        super.onDetachedFromWindow()

        // Without this the timer keeps ticking after the view is gone and can still fire the promo
        // recheck.
        timer?.cancel()
    }

    override fun setVisibility(visibility: Int)
    {
        // Once closed, a request for VISIBLE becomes GONE; INVISIBLE and GONE pass through
        // unchanged.
        if (visibility == View.VISIBLE && closed)
        {
            super.setVisibility(View.GONE)
        }
        else
        {
            super.setVisibility(visibility)
        }
    }
}
