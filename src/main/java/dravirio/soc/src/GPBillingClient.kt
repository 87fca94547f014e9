package dravirio.soc.src

/**
 * AppComponents under the name some views use.
 */
typealias GPBillingClient = AppComponents
