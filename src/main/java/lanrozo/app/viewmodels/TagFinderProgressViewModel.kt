package lanrozo.app.viewmodels

import androidx.lifecycle.ViewModel
import lanrozo.app.models.ProgressRemoteData
import lanrozo.app.util.SingleEventLiveData

/**
 * Shared by the tag finder and its progress dialog while a search runs. Single events, so a new
 * dialog never receives the previous search's values.
 */
class TagFinderProgressViewModel : ViewModel() {
    /** true once the running search has finished; the dialog then dismisses itself. */
    val searchFinished = SingleEventLiveData<Boolean>()

    /** The progress messages not yet shown when the dialog is minimized. */
    val pendingMessages = SingleEventLiveData<List<ProgressRemoteData>>()
}
