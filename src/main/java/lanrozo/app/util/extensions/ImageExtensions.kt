/*
 * Loads an image URL into an ImageView through Glide, for either an Activity or a Fragment host,
 * with a placeholder drawable and an optional blur. Both loaders build the request the same way:
 * they replace a missing URL, set the placeholder, add the blur transformation only when it
 * applies, and then call into(). loadFragmentImage passes its arguments to
 * loadFragmentImageWithOptions and leaves radius and sampling at their defaults.
 */
package lanrozo.app.util.extensions

import android.app.Activity
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import hashtagmanager.app.R

import lanrozo.app.billing.BillingHelper

import jp.wasabeef.glide.transformations.BlurTransformation

object ImageExtensions {

    @JvmStatic
    fun loadActivityImageWithOptions(
        with: Activity,
        url: String?,
        imageView: ImageView,
        placeholder: Int = R.color.color_on_background,
        blur: Boolean = false,
        radius: Int = 10,
        sampling: Int = 5
    ){
        // A null or blank url becomes the fixed string "_", so Glide always gets a non-blank
        // model.
        val loadURL = if(url.isNullOrBlank()) "_" else url
        var attempt = Glide
            .with(with)
            .load(loadURL)
            .placeholder(ContextCompat.getDrawable(with, placeholder))

        // The image is blurred only when blur is true and BillingHelper.isAvailable() returns
        // false. In every other case it loads unblurred. radius and sampling go unchanged into
        // BlurTransformation.
        if(!BillingHelper.isAvailable() && blur){
            attempt = attempt.apply(RequestOptions.bitmapTransform(BlurTransformation(radius, sampling)))
        }
        attempt
            .into(imageView)
    }

    @JvmStatic
    fun loadFragmentImage(
        with: Fragment,
        url: String?,
        imageView: ImageView,
        placeholder: Int,
        blur: Boolean
    ){
        loadFragmentImageWithOptions(with, url, imageView, placeholder, blur)
    }

    @JvmStatic
    fun loadFragmentImageWithOptions(
        with: Fragment,
        url: String?,
        imageView: ImageView,
        placeholder: Int = R.color.color_on_background,
        blur: Boolean = false,
        radius: Int = 10,
        sampling: Int = 5
    ){
        val loadURL = if(url.isNullOrBlank()) "_" else url
        var attempt = Glide
            .with(with)
            .load(loadURL)
            .placeholder(ContextCompat.getDrawable(with.requireContext(), placeholder))
        if(!BillingHelper.isAvailable() && blur){
            attempt = attempt.apply(RequestOptions.bitmapTransform(BlurTransformation(radius, sampling)))
        }
        attempt.into(imageView)
    }

}
