package dravirio.soc.src

/**
 * Implemented by a hosting activity that wants to know when the pro dialog was dismissed.
 */
interface DialogDismissListener {
    /**
     * Takes no dialog argument, so a shared listener cannot tell which dialog closed.
     */
    fun onDialogDismissed()
}
