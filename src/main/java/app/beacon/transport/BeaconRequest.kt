package app.beacon.transport

import android.content.Context
import app.di.DiContainer
import app.net.LastAccessDate
import app.net.RegistrationError
import app.net.RegistrationFailure
import app.net.RegistrationResult
import app.net.RequestSuccess
import app.net.ResultCallback
import app.net.TokenRetryListener
import app.net.RegistrationState
import prc.client.TokenCallback
import prc.client.PrcClient
import app.net.RequestResult
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import prc.client.TokenReceiver
import com.google.android.gms.tasks.Task
import java.net.HttpURLConnection
import java.util.concurrent.Executors

/**
 * Connects, checks for HTTP 200 and always disconnects; the outcome goes to [callback].
 */
internal fun beaconSendBlock(
    connection: HttpURLConnection,
    callback: (Boolean) -> Unit
): suspend CoroutineScope.() -> Unit = {
    var success = false

    try {
        // The connection is opened before the status is requested, so connect
        // failures land in the catch below.
        connection.connect()

        val response = connection.responseCode

        // Only 200 counts as success; other 2xx codes still report false.
        if (response == HttpURLConnection.HTTP_OK) {
            success = true
        }
    } catch (e: Exception) {
        // Any failure leaves success false.
    } finally {
        // Runs on success, on error status and on exception, so the connection is never left open
        // before the callback fires.
        connection.disconnect()
    }

    callback(success)
}

/**
 * Requests a token on a single-thread executor and hands the result to [callback].
 */
internal fun tokenFetchBlock(
    client: PrcClient,
    callback: ResultCallback
): suspend CoroutineScope.() -> Unit = {
    val tokenService = DiContainer.resolve(client.container as DiContainer, RegistrationState::class.java)
    val runnable = TokenReceiver(3, callback, client)
    val service = Executors.newSingleThreadExecutor()
    (DiContainer.resolve(tokenService.registry, Task::class.java) as Task<Any?>)
        .addOnCompleteListener(service, TokenRetryListener(service, runnable, 0, tokenService))
}

/**
 * Requests a token only when a registration id, attributes and a last access date are stored;
 * otherwise reports [RegistrationResult.NOT_REGISTERED_ERROR].
 */
internal fun registeredTokenFetchBlock(
    client: PrcClient,
    callback: TokenCallback
): suspend CoroutineScope.() -> Unit = block@{
    val context = client.context as Context

    // An absent key reads as the empty-string default, so the non-null assertion cannot fail on a
    // missing entry.
    val registrationId = context.getSharedPreferences("PRC_PREFERENCE_V2", Context.MODE_PRIVATE)
        .getString("registration_id", "")!!
    if (registrationId.isNotEmpty()) {
        val attributesJson = context.getSharedPreferences("PRC_PREFERENCE_V2", Context.MODE_PRIVATE)
            .getString("attributes", "")!!
        // An empty string means no attributes are stored; a malformed stored value throws from
        // JSONObject instead of reporting not registered.
        val attributes = if (attributesJson.isEmpty()) null else JSONObject(attributesJson)
        if (attributes != null) {
            val lastAccess = context.getSharedPreferences("PRC_PREFERENCE_V2", Context.MODE_PRIVATE)
                .getString("last_access_date_to_prc", "")!!
            val lastAccessDate = if (lastAccess.isEmpty()) null else LastAccessDate(lastAccess)
            // All three stored values must be present before a token is requested; any one missing
            // falls through to the error below.
            if (lastAccessDate != null) {
                val tokenService = DiContainer.resolve(client.container as DiContainer, RegistrationState::class.java)
                val runnable = TokenReceiver(4, callback, client)
                val service = Executors.newSingleThreadExecutor()
                (DiContainer.resolve(tokenService.registry, Task::class.java) as Task<Any?>)
                    .addOnCompleteListener(service, TokenRetryListener(service, runnable, 0, tokenService))
                // Returning here keeps the not-registered error from also reaching the callback
                // after a request was started.
                return@block
            }
        }
    }

    callback.onError(RegistrationResult.NOT_REGISTERED_ERROR)
}

/**
 * Sends [body] for POST requests and maps the response code to a result.
 */
internal fun requestBlock(
    connection: HttpURLConnection,
    body: String?
): suspend CoroutineScope.() -> RequestResult = {
    connection.connect()

    if (connection.requestMethod == "POST" && body != null) {
        // The body is written only after connect and before the response code is read, and the
        // stream is closed so the request can complete.
        connection.outputStream.use { outputStream ->
            outputStream.write(body.toByteArray(Charsets.UTF_8))
        }
    }

    val responseCode = connection.responseCode

    if (responseCode != 200) {
        RegistrationError(RegistrationResult.SERVER_ERROR, "Server error! Status code: " + responseCode)
    } else {
        RequestSuccess.INSTANCE
    }
}

/**
 * The blocks above as the one suspend block that the callers launch, picked by [kind]: 0 sends a
 * beacon (connection, outcome callback), 1 fetches the device token and registers the client
 * (client, result callback), 2 fetches the token of a registered client (client, token callback)
 * and 3 sends a request (connection, body) and gives its result. Java launches it as a raw Function2.
 */
class BeaconRequest(
    private val first: Any?,
    private val second: Any?,
    completion: Continuation<*>?,
    private val kind: Int
) : suspend (CoroutineScope) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope): Any? = when (kind) {
        0 -> beaconSendBlock(first as HttpURLConnection, second as (Boolean) -> Unit)(scope)
        1 -> tokenFetchBlock(first as PrcClient, second as ResultCallback)(scope)
        2 -> registeredTokenFetchBlock(first as PrcClient, second as TokenCallback)(scope)
        else -> requestBlock(first as HttpURLConnection, second as String?)(scope)
    }
}
