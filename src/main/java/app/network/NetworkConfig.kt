package app.network

/**
 * Values of the remote API that remote config hands over at start (SplashActivity): the API and app
 * versions that go into the user agent, and the signature key and version.
 */
object NetworkConfig {
    /**
     * Volatile because remote config writes these at start while request threads read them.
     */
    @Volatile
    private var apiVersion: String = ""
    @Volatile
    private var sigKey: String = ""
    @Volatile
    private var sigVersion: String = ""
    @Volatile
    private var appVersionCode: String = ""

    // A missing remote value keeps what was set before.
    fun setApiVersion(value: String?) {
        if (!value.isNullOrBlank()) apiVersion = value
    }

    fun setSigKey(value: String?) {
        if (!value.isNullOrBlank()) sigKey = value
    }

    fun setSigVersion(value: String?) {
        if (!value.isNullOrBlank()) sigVersion = value
    }

    fun setAppVersionCode(value: String?) {
        if (!value.isNullOrBlank()) appVersionCode = value
    }

    /**
     * Getters return the initial empty value until a setter receives a non-blank one; a blank or
     * null value never clears one already set.
     */
    fun getApiVersion() = apiVersion

    fun getSigKey() = sigKey

    fun getSigVersion() = sigVersion

    fun getAppVersionCode() = appVersionCode
}
