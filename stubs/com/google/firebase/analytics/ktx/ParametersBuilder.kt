/*
 * Stand-in for ParametersBuilder of firebase-analytics-ktx, written for this app because the served
 * firebase-analytics 17.4.0 has no ktx part. Collects event parameters into the Bundle that
 * FirebaseAnalytics.logEvent takes.
 */
package com.google.firebase.analytics.ktx

import android.os.Bundle

class ParametersBuilder {
    val bundle = Bundle()

    fun param(key: String, value: String) = bundle.putString(key, value)

    fun param(key: String, value: Long) = bundle.putLong(key, value)

    fun param(key: String, value: Double) = bundle.putDouble(key, value)

    fun param(key: String, value: Bundle) = bundle.putBundle(key, value)

    fun param(key: String, value: Array<Bundle>) = bundle.putParcelableArray(key, value)
}
