/*
 * A floating button that shows how many tags are in the shared tag pool, with a reset/info options
 * panel that a long press toggles. During construction, setupViews observes the repository's
 * tagPool with the host activity as lifecycle owner. Each update goes to updateTagCount, which
 * hides the whole view when the pool is empty and shows the count otherwise. A tap opens
 * TagPoolDialog with the current pool, or a message when the pool is empty. optionsVisible is
 * reset wherever the panel is hidden: on an empty pool, after a confirmed reset, on a toggle, and
 * on a touch outside.
 */
package lanrozo.app.customview

import android.content.Context
import android.content.DialogInterface
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import hashtagmanager.app.R

import lanrozo.app.App
import lanrozo.app.activities.BaseActivity
import lanrozo.app.fragments.dialogs.TagPoolDialog
import lanrozo.app.fragments.dialogs.TagPoolInitData
import lanrozo.app.util.BaseInjector

class TagPoolFabView @JvmOverloads constructor(
	context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
): LinearLayout(context, attrs, defStyleAttr) {
	
	private val activityProvider = BaseInjector(context)
	
	/**
	 * Mirrors lyOptions visibility; any path that shows or hides the panel also updates this flag.
	 */
	private var optionsVisible: Boolean = false
	
	private lateinit var content: ViewGroup
	private lateinit var tagPoolFab: View
	private lateinit var tvCount: TextView
	private lateinit var lyOptions: View
	private lateinit var resetOption: View
	private lateinit var infoOption: View
	
	init { setupViews(context, attrs, defStyleAttr) }
	
	private fun setupViews(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
		content = inflate(context, R.layout.view_tag_pool, this) as ViewGroup
		
		tagPoolFab = content.findViewById(R.id.tag_pool)
		tvCount = content.findViewById(R.id.tv_count)
		lyOptions = content.findViewById(R.id.fab_options)
		
		resetOption = content.findViewById(R.id.tag_pool_reset)
		infoOption = content.findViewById(R.id.tag_pool_info)
		
		// baseActivity is already read here, during construction, as the lifecycle owner for the
		// observer.
		App.instance().dataRepository
			.tagPool.observe(baseActivity) { updateTagCount(it) }
	
		tagPoolFab.setOnClickListener { onFabClick(it) }
		tagPoolFab.setOnLongClickListener { onFabLongClick(it) }
		
		resetOption.setOnClickListener { onResetClick(it) }
		infoOption.setOnClickListener { onInfoClick(it) }
	}
	
	private fun updateTagCount(list: List<String>) {
		tvCount.text = list.size.toString()
		
		// An empty pool also closes the options, so the panel cannot stay open on a hidden view.
		if(list.isEmpty()) {
			lyOptions.visibility = View.GONE
			optionsVisible = false
			
			this.visibility = View.GONE
			tvCount.visibility = View.GONE
		}else {
			this.visibility = View.VISIBLE
			tvCount.visibility = View.VISIBLE
		}
	}

	private fun onFabClick(view: View) {
		// Reads the live value at tap time; orEmpty treats a value that was never set as an empty
		// pool.
		val hasCount = App.instance().dataRepository.tagPool.value.orEmpty().isNotEmpty()
		if (hasCount) {
			val initData = TagPoolInitData(App.instance().dataRepository.tagPool.value.orEmpty())
			TagPoolDialog.newInstance(initData).showDialog(baseActivity)
		}else {
			baseActivity.showBasicMessageDialog(R.string.empty_tag_pool)
		}
	}
	
	// A long press toggles the reset/info options
	private fun onFabLongClick(view: View): Boolean {
		if(optionsVisible) {
			lyOptions.visibility = View.GONE
		}else {
			lyOptions.visibility = View.VISIBLE
		}
		optionsVisible = !optionsVisible
		// Returning true consumes the long press, so no click is delivered after it.
		return true
	}
	
	private fun onResetClick(view: View) {
		val hasCount = App.instance().dataRepository.tagPool.value.orEmpty().isNotEmpty()
		if (hasCount) {
			
			// Both buttons share this listener; only the positive button clears the pool, and the
			// negative one just closes the dialog.
			val listener = DialogInterface.OnClickListener { _, which ->
				if(which == DialogInterface.BUTTON_POSITIVE) {
					App.instance().dataRepository.clearTagPool()
					lyOptions.visibility = View.GONE
					optionsVisible = false
				}
			}
			
			val d = AlertDialog.Builder(context)
				.setMessage(R.string.sure_delete_pool)
				.setPositiveButton(R.string.delete, listener)
				.setNegativeButton(R.string.cancel, listener)
				.create()
			
			// Avoids attaching a dialog window to an activity that is already going away.
			if(!baseActivity.isFinishing) d.show()
		}
	}
	
	private fun onInfoClick(view: View) {
		baseActivity.showBasicMessageDialog(R.string.info_tag_pool)
	}
	
	// Hides the options when a touch lands outside the fab and the options
	override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
		if(optionsVisible) {
			val fabHit = Rect()
			val optionsHit = Rect()
			
			tagPoolFab.getGlobalVisibleRect(fabHit)
			lyOptions.getGlobalVisibleRect(optionsHit)
			
			// Raw coordinates are screen-based, like the global visible rects. For example, with
			// the fab at (900,1600)-(1040,1740), a touch at (500,500) lies outside both rects and
			// closes the panel.
			if(!fabHit.contains(ev.rawX.toInt(), ev.rawY.toInt())
				&& !optionsHit.contains(ev.rawX.toInt(), ev.rawY.toInt()))
			{
				lyOptions.visibility = View.GONE
				optionsVisible = false
			}
		}
		// Always delegates, so a touch that closes the panel still reaches the child views.
		return super.dispatchTouchEvent(ev)
	}
	
	val baseActivity: BaseActivity
		get() = activityProvider.getBaseActivity()
}
