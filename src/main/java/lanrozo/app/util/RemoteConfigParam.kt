/*
 * Reads typed settings from Firebase Remote Config, one singleton object per parameter key, each
 * with a fallback default. Every read fetches the string again and parses it by value class: Int,
 * Long and String directly, and anything else as JSON through Gson. A blank string or any parse
 * failure yields the default. No value is cached, so callers always see the config currently
 * active in App.instance.
 */
package lanrozo.app.util

import dravirio.soc.src.models.FirstTimePromotionParams
import dravirio.soc.src.models.GeneralPromotionParams
import lanrozo.app.App
import lanrozo.app.billing.InAppSKUConstants.InAppPurchaseSkus
import lanrozo.app.models.FirstDayNotificationData
import lanrozo.app.models.MessageCenterDataContainer
import lanrozo.app.models.SocialPlatformHandles
import lanrozo.app.models.TryTheseTags
import java.util.concurrent.TimeUnit

/**
 * Subclasses supply the remote key, the class used to choose a parser, and the value returned when
 * parsing cannot succeed.
 */
sealed class RemoteConfigParam<T>(private val paramName:String, private val valueClass:Class<T>, private val defaultValue:T){
    /**
     * The getter compiles to getInstance(), which is why the function below is renamed for the
     * JVM.
     */
    val instance: RemoteConfigParam<T>
        get() = this

    val value: T
        /**
         * Renamed so this getter does not clash with getValue() on the JVM, since two methods with
         * the same signature would not compile.
         */
        @JvmName("readValue") get() = getValue()

    @JvmName("instanceOf")
    fun getInstance(): RemoteConfigParam<T> = this

    fun get(): T = getValue()

    fun getValue():T{
        // The lookup runs on every call.
        val value = App.instance.mFirebaseRemoteConfig.getString(paramName)

        // A blank string, whitespace included, skips parsing and returns the default.
        if(value.isBlank()){
            return defaultValue
        }
        // Int::class.java and Long::class.java are the primitive classes, which match the Int and
        // Long parameters below. Double parameters have no branch of their own and are parsed by
        // Gson.
        return try{
            if(valueClass == Int::class.java){
                value.toInt()
            }else if(valueClass == Long::class.java){
                value.toLong()
            }else if(valueClass == String::class.java){
                value
            }else{
                GeneralKTUtil.getGson().fromJson(value, valueClass)
            }
        }catch (t:Throwable){
            // Any failure falls back. For example, "abc" for HashtagActionMinSeconds throws
            // NumberFormatException, so 60 is returned.
            defaultValue
        } as T
    }

    @Suppress("EnumEntryName")
    object FbLogItemId: RemoteConfigParam<Int>("fbLogItemId", Int::class.java, 1)

    @Suppress("EnumEntryName")
    object HashtagActionMinSeconds:RemoteConfigParam<Int>("hashtagActionMinSeconds", Int::class.java, 60)

    @Suppress("EnumEntryName")
    object HashtagSameActionMinSeconds:RemoteConfigParam<Int>("hashtagSameActionMinSeconds", Int::class.java, 300)

    @Suppress("EnumEntryName")
    object HashtagCopyFreeCount:RemoteConfigParam<Int>("hashtagCopyFreeCount", Int::class.java, 3)

    /**
     * Parsed from JSON by Gson, and replaced by an empty InAppPurchaseSkus() when parsing fails.
     */
    object InAppSkus:RemoteConfigParam<InAppPurchaseSkus>("inAppPurchaseSkus", InAppPurchaseSkus::class.java, InAppPurchaseSkus())
    object TryTheseTagsParam:RemoteConfigParam<TryTheseTags>("tryTheseTags", TryTheseTags::class.java, TryTheseTags())

    object HandleForPlatforms:RemoteConfigParam<SocialPlatformHandles>("handleForPlatforms", SocialPlatformHandles::class.java, SocialPlatformHandles())
    /**
     * The default works out to 3 × 3600 = 10800 seconds.
     */
    object CachedTagInfoExpirationSeconds:RemoteConfigParam<Long>("cachedAppStartTagAndCollectionInfoExpirationSeconds", Long::class.java, TimeUnit.HOURS.toSeconds(3))

    object FirstOpenPromotionParams:RemoteConfigParam<FirstTimePromotionParams>("firstOpenPromotionParams", FirstTimePromotionParams::class.java, FirstTimePromotionParams())
    object GeneralPromotionParams2:RemoteConfigParam<GeneralPromotionParams>("generalPromotionParams", GeneralPromotionParams::class.java, GeneralPromotionParams())
    object ProDialogLayoutType:RemoteConfigParam<String>("proDialogLayoutType", String::class.java, "classic")
    object SubscriptionPageCloseButtonDelayMs:RemoteConfigParam<Long>("subscriptionPageCloseButtonDelayMS", Long::class.java, 0)
    /**
     * A value such as "0.35" reaches the Gson branch and parses to 0.35, with 0.2 as the fallback.
     */
    object ProbabilityOfSubscriptionPageOnUserList:RemoteConfigParam<Double>("probabilityOfSubscriptionPageOnUserList", Double::class.java, .2)
    object ShowSubscriptionPageOnAppOpen:RemoteConfigParam<Double>("showSubscriptionPageOnAppOpen", Double::class.java, 1.0)
    object FirstDayNotificationInfo:RemoteConfigParam<FirstDayNotificationData>("firstDayNotificationInfo", FirstDayNotificationData::class.java, FirstDayNotificationData())

    object WebSiteUrl:RemoteConfigParam<String>("webSiteUrlPath", String::class.java, "https://studio.example")

    object DismissPaywallOnStop:RemoteConfigParam<Int>("dismissPaywallOnStop", Int::class.java, 1)

    /**
     * The fallback is a container built around an empty list.
     */
    object MessageCenter:RemoteConfigParam<MessageCenterDataContainer>("messageCenter", MessageCenterDataContainer::class.java, MessageCenterDataContainer(emptyList()))

    object OverrideUrlWebView:RemoteConfigParam<Int>("overrideUrlWebView", Int::class.java, 0)
    object UseInternalContaining:RemoteConfigParam<Int>("useInternalContaining", Int::class.java, 1)

    object MaxVisibleTagForAnalyze:RemoteConfigParam<Int>("maxVisibleTagForAnalyze", Int::class.java, 5)
    object LogFirebasePurchases:RemoteConfigParam<Int>("logFirebasePurchases", Int::class.java, 15)
    object LogFacebookPurchases:RemoteConfigParam<Int>("logFacebookPurchases", Int::class.java, 15)
    object FbClientToken:RemoteConfigParam<String>("fbClientToken", String::class.java, "")

    object FbEnableGkForV2Plus:RemoteConfigParam<Int>("fbEnableGKForV2Plus", Int::class.java, 0)
    object ShowMonthlyOnEnd:RemoteConfigParam<Int>("showMonthlyOnEnd", Int::class.java, 0)
    object ProStatusValue:RemoteConfigParam<String>("proStatusValue", String::class.java, "")

}
