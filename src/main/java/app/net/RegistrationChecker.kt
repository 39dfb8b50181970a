/*
 * Runs a registration check as a suspend block, picking the path by caseId. Case 0 needs a
 * registration token before updating with false, case 1 needs three stored preference values
 * before updating with true, and other cases update with true at once; a failed check reports an
 * error to the handler instead.
 */
package app.net

import android.content.Context
import app.common.ServiceDispatcher
import prc.client.PrcClient
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * Registration checker class.
 *
 * @property client Registration client.
 * @property handler Result handler.
 * @property caseId Selects the check to run.
 */
class RegistrationChecker(
    private val client: PrcClient,
    private val handler: ResultCallback,
    completion: Continuation<*>?,
    private val caseId: Int
) : suspend (CoroutineScope) -> Unit {

    /**
     * Runs the check as the suspend block that the callers launch.
     */
    override suspend fun invoke(scope: CoroutineScope) = check()

    /**
     * Checks the registration.
     */
    suspend fun check() {
        when (caseId) {
            0 -> {
                // Case 0 expects a ServiceDispatcher handler; any other ResultCallback throws
                // ClassCastException here.
                val dispatcher = handler as ServiceDispatcher
                // Checks the registration.
                if ((client.registrationToken as String?) == null) {
                    dispatcher.onResult(RegistrationResult.ILLEGAL_STATE_ERROR)
                } else {
                    client.updateRegistration(false, dispatcher)
                }
            }
            1 -> {
                val holder = handler as ServiceDispatcher
                // Gets the stored registration data.
                val appContext = client.context as Context
                // Missing entries default to an empty string, and an empty value counts as absent.
                val registrationId = appContext.getSharedPreferences("PRC_PREFERENCE_V2", Context.MODE_PRIVATE)
                    .getString("registration_id", "")!!
                // Checks the values.
                if (registrationId.isNotEmpty()) {
                    val attributes = appContext.getSharedPreferences("PRC_PREFERENCE_V2", Context.MODE_PRIVATE)
                        .getString("attributes", "")!!
                    // Non-empty attributes must parse as a JSON object; malformed text throws
                    // JSONException out of check.
                    if ((if (attributes.isEmpty()) null else JSONObject(attributes)) != null) {
                        val lastAccessDate = appContext.getSharedPreferences("PRC_PREFERENCE_V2", Context.MODE_PRIVATE)
                            .getString("last_access_date_to_prc", "")!!
                        if ((if (lastAccessDate.isEmpty()) null else LastAccessDate(lastAccessDate)) != null) {
                            // Reached only when registration_id, attributes and
                            // last_access_date_to_prc are all present; a stored ID with empty
                            // attributes falls through to NOT_REGISTERED_ERROR.
                            client.updateRegistration(true, holder)
                            return
                        }
                    }
                }
                // Invokes the handler.
                holder.onResult(RegistrationResult.NOT_REGISTERED_ERROR)
                return
            }

            2 -> {
                // Only case 2 passes the handler without the ServiceDispatcher cast.
                client.updateRegistration(true, handler)
            }

            else -> {
                client.updateRegistration(true, handler as ServiceDispatcher)
            }
        }

    }
}
