/*
 * Provides View helpers: a recursive search for descendants of a class, a reflection hook that
 * gives a ViewPager a FixedDurationScroller, and a slide animation along one axis. animateSlide
 * derives its start and end offsets from the view's window position, or from the display size in
 * some cases. It then shows or hides the view from the animation listener.
 */
package lanrozo.app.util.extensions

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

import androidx.viewpager.widget.ViewPager

import lanrozo.app.util.FixedDurationScroller

/**
 * The ViewGroup itself is never tested; only its children and their descendants are.
 */
fun <V : View> ViewGroup.findDescendantsOfType(clazz: Class<V>): Collection<V> {
    return collectDescendants(this, clazz)
}

private fun <V : View> collectDescendants(vg: ViewGroup, clazz: Class<V>): Collection<V> {
    val result = mutableListOf<V>();
    for (i in 0 until vg.childCount) {
        val child = vg.getChildAt(i);

        // isAssignableFrom also matches subclasses, so passing View.class returns every
        // descendant, in depth-first order.
        if(clazz.isAssignableFrom(child::class.java)){
            @Suppress("UNCHECKED_CAST")
            result.add(child as V);
        }

        if (child is ViewGroup) {
            // Recursive call.
            result.addAll(collectDescendants(child, clazz));
        }
    }
    return result;
}

fun ViewPager.setSlowScroller() {
    try {
        // This reads the private ViewPager field "mScroller" by reflection. If the field is
        // missing or access is refused, the caught exceptions are ignored and the default scroller
        // stays.
        val scrollerField = ViewPager::class.java.getDeclaredField("mScroller")
        scrollerField.isAccessible = true
        val scroller = FixedDurationScroller(context)
        scroller.setDuration(1000)
        scrollerField.set(this, scroller)
    } catch (e: NoSuchFieldException) {
    } catch (e: IllegalArgumentException) {
    } catch (e: IllegalAccessException) {
    }

}

fun View.animateSlide(direction: SlideDirection, type: SlideType, duration: Long){
    var toTop = 0f
    var toRight = 0f
    var fromTop = 0f
    var fromRight = 0f
    val location = intArrayOf(0, 0)
    // location starts as the view's top-left corner in window coordinates.
    getLocationInWindow(location)
    // For hide-right, hide-down, show-left and show-up, the display width and height replace the
    // view's position as the base distance. Example: showing UP on a display 1920 high with a view
    // 200 high starts 2120 below its place and ends at 0.
    if(type == SlideType.HIDE && (direction == SlideDirection.RIGHT || direction == SlideDirection.DOWN) || type == SlideType.SHOW && (direction == SlideDirection.LEFT || direction == SlideDirection.UP)){
        val displayMetrics = android.util.DisplayMetrics()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getMetrics(displayMetrics)
        val displayWidth = displayMetrics.widthPixels
        val displayHeight = displayMetrics.heightPixels
        location[0] = displayWidth
        location[1] = displayHeight
    }
    when (direction) {
        SlideDirection.UP -> {
            if(type == SlideType.HIDE){
                fromTop = 0f;
                // Example: a view at y=300 with height 100 moves up by 400, which takes it past
                // the window's top edge.
                toTop = -1f * (location[1] + height)
            }else{
                fromTop = (location[1] + height).toFloat()
                toTop = 0f;
            }
        }
        SlideDirection.DOWN -> {
            if(type == SlideType.HIDE){
                fromTop = 0f;
                toTop = (location[1] + height).toFloat()
            }else{
                fromTop = (-1 * (location[1] + height)).toFloat()
                toTop = 0f;
            }
        }
        SlideDirection.RIGHT -> {
            if(type == SlideType.HIDE){
                fromRight = 0f;
                toRight = (location[0] + width).toFloat()
            }else{
                fromRight = (-1 * (location[0] + width)).toFloat()
                toRight = 0f;
            }
        }
        SlideDirection.LEFT -> {
            if(type == SlideType.HIDE){
                fromRight = 0f;
                toRight = (-1 * (location[0] + width)).toFloat()
            }else{
                fromRight = (1 * (location[0] + width)).toFloat()
                toRight = 0f;
            }
        }
    }

    // The arguments are fromX, toX, fromY and toY pixel offsets relative to the view's own
    // position. Only one axis gets nonzero values.
    val animate = TranslateAnimation(fromRight, toRight, fromTop, toTop)
    animate.duration = duration
    animate.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {
            // The view is made visible at the start, so SHOW works on a view that was INVISIBLE.
            this@animateSlide.visibility = View.VISIBLE
        }

        override fun onAnimationEnd(animation: Animation?) {
            // Only HIDE sets INVISIBLE at the end. The view keeps its layout space and hides its
            // return to its original position once the animation ends.
            if(type == SlideType.HIDE){
                this@animateSlide.visibility = View.INVISIBLE
            }
        }

        override fun onAnimationRepeat(animation: Animation?) {

        }

    })
    this.startAnimation(animate);
}
