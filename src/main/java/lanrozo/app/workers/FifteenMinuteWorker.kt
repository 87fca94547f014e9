/*
 * On each run, checks remote-config parameters and hands work to WorkerUtil for the first-day
 * notification, the yearly promotion notification and message-center items. Each step runs only
 * when its parameter is set.
 */
package lanrozo.app.workers

import android.content.Context
import androidx.work.WorkerParameters
import lanrozo.app.util.RemoteConfigParam

class FifteenMinuteWorker(context: Context, workerParams: WorkerParameters) :
    BaseWorker(context, workerParams) {
    override suspend fun doWorkCore2(): Result {
        // Zero or negative minutes turn the first-day notification off.
        if (RemoteConfigParam.FirstDayNotificationInfo.value.minutes > 0)
            WorkerUtil.prepareFirstDayNotification()

        // Either a positive start or a positive end minute enables the promotion step.
        if (RemoteConfigParam.FirstOpenPromotionParams.value.yearlyPromoteNotificationMinutes > 0 || RemoteConfigParam.FirstOpenPromotionParams.value.yearlyPromoteNotificationEndMinutes > 0)
            WorkerUtil.preparePromotionNotification()

        (RemoteConfigParam.MessageCenter.value?.list ?: emptyList()).takeIf {
            it.isNotEmpty()
        }?.run { WorkerUtil.processMessageCenterData(this) }
        return Result.success()
    }
}
