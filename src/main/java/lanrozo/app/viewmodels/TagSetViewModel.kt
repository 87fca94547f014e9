/*
 * Six single-event streams for the tag set cards, each carrying the ViewTagCollectionData that the
 * event concerns. The fields are private and reached only through the accessor functions below.
 */
package lanrozo.app.viewmodels

import androidx.lifecycle.ViewModel
import lanrozo.app.customview.ViewTagCollectionData
import lanrozo.app.util.SingleEventLiveData

/**
 * Events of the tag set cards of one activity, each delivered once.
 */
class TagSetViewModel : ViewModel() {
    private val dragStarted = SingleEventLiveData<ViewTagCollectionData>()
    private val dragEnded = SingleEventLiveData<ViewTagCollectionData>()
    private val saved = SingleEventLiveData<ViewTagCollectionData>()
    private val deleted = SingleEventLiveData<ViewTagCollectionData>()
    private val analyze = SingleEventLiveData<ViewTagCollectionData>()
    private val edit = SingleEventLiveData<ViewTagCollectionData>()

    /**
     * Returns the field itself, so the card that posts an event and the screen that observes it
     * share one stream.
     */
    fun dragStartedEvents() = dragStarted

    fun dragEndedEvents() = dragEnded

    fun savedEvents() = saved

    fun deletedEvents() = deleted

    fun analyzeEvents() = analyze

    fun editEvents() = edit
}
