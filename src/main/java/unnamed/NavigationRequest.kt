package unnamed

import android.os.Bundle
import kotlin.reflect.KClass

/**
 * A view model's request to open another screen: the activity to start for a result under the
 * request code navigationType, with the extras it is given.
 */
data class NavigationRequest(
    val navigationType: Int,
    val destination: KClass<*>,
    val extras: Bundle? = null
)
