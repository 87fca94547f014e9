/*
 * Wraps a mutable list of transaction id strings, empty by default.
 */
package quanovel.app.models

import androidx.annotation.Keep

@Keep
data class TransactionsLoggedModel(val transactionIds: MutableList<String> = mutableListOf())
