package app.beacon.transport

import android.content.Context
import app.di.DiContainer
import app.net.LastAccessDate
import app.net.RegistrationError
import app.net.RegistrationFailure
import app.net.RegistrationResult
import app.net.RegistrationSuccess
import app.net.TokenCallback
import app.net.TokenListener
import app.net.TokenService
import callback.BeaconCallback
import com.google.crypto.tink.internal.r
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import runner.TaskRunnable
import task.Task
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
        // The connection is opened before the URL is read and the status is requested, so connect
        // failures land in the catch below.
        connection.connect()

        // Debug log text only; nothing is written out.
        val text1 = "Beacon send URL : " + connection.url

        val response = connection.responseCode

        // Only 200 counts as success; other 2xx codes still report false.
        if (response == HttpURLConnection.HTTP_OK) {
            success = true
        } else {
            val text3 = "Failed to send beacon! status_code=" + response
        }
    } catch (e: Exception) {
        val text4 = "Failed to send beacon! " + e.message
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
    client: r,
    callback: TokenCallback
): suspend CoroutineScope.() -> Unit = {
    val tokenService = DiContainer.resolve(client.g as DiContainer, TokenService::class.java)
    val runnable = TaskRunnable(3, callback, client)
    val service = Executors.newSingleThreadExecutor()
    DiContainer.resolve(tokenService.container, Task::class.java)
        .addListener(service, TokenListener(service, runnable, 0, tokenService))
}

/**
 * Requests a token only when a registration id, attributes and a last access date are stored;
 * otherwise reports [RegistrationError.NOT_REGISTERED_ERROR].
 */
internal fun registeredTokenFetchBlock(
    client: r,
    callback: BeaconCallback
): suspend CoroutineScope.() -> Unit = block@{
    val context = client.c as Context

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
                val tokenService = DiContainer.resolve(client.g as DiContainer, TokenService::class.java)
                val runnable = TaskRunnable(4, callback, client)
                val service = Executors.newSingleThreadExecutor()
                DiContainer.resolve(tokenService.container, Task::class.java)
                    .addListener(service, TokenListener(service, runnable, 0, tokenService))
                // Returning here keeps the not-registered error from also reaching the callback
                // after a request was started.
                return@block
            }
        }
    }

    callback.onError(RegistrationError.NOT_REGISTERED_ERROR)
}

/**
 * Sends [body] for POST requests and maps the response code to a result.
 */
internal fun requestBlock(
    connection: HttpURLConnection,
    body: String?
): suspend CoroutineScope.() -> RegistrationResult = {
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
        RegistrationFailure(RegistrationError.SERVER_ERROR, "Server error! Status code: " + responseCode)
    } else {
        RegistrationSuccess
    }
}
