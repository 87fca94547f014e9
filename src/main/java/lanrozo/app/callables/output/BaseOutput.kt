package lanrozo.app.callables.output

import androidx.annotation.Keep

/**
 * Common supertype of the callable outputs that Gson binds from a function's answer.
 */
@Keep
abstract class BaseOutput
