package app.net

import app.beacon.transport.BeaconRequest
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException
import java.net.HttpURLConnection

/**
 * HTTP sender.
 */
class HttpSender {

    /**
     * Sends the request and returns the result.
     *
     * @param connection Connection.
     * @param body      Content body.
     * @param context   Dispatcher the request runs on.
     * @return Request result.
     */
    suspend fun send(connection: HttpURLConnection, body: String, context: CoroutineDispatcher): Any? {
        // Sends and gets the result.
        return try {
            // Only IOException becomes a result; other exceptions still propagate after the
            // finally block.
            withContext(context, BeaconRequest(connection, body, null, 3))
        } catch (ex: IOException) {
            // Creates a response.
            RegistrationError(RegistrationResult.NETWORK_ERROR, "Connection error to PRC!: $ex")
        } finally {
            // Disconnects
            connection.disconnect()
        }
    }

}
