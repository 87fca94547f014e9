package dravirio.soc.src

/**
 * Implemented by a hosting activity; onCallback tells it that the work it waits on has ended.
 */
interface ActivityCallback {
    /**
     * Carries no result, so the activity must read any outcome elsewhere.
     */
    fun onCallback()
}
