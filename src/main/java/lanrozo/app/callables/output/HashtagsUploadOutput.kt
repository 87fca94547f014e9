package lanrozo.app.callables.output

import androidx.annotation.Keep

/**
 * The backend's answer to an upload; the app reads nothing from it.
 */
@Keep
class HashtagsUploadOutput : BaseOutput()
