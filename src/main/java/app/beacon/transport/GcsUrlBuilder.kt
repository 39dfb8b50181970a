/*
 * Builds an HttpURLConnection for a URL signed in the GOOG4-HMAC-SHA256 style from beacon
 * parameters, a key pair and timing settings. The caller sets every public field and then calls
 * buildConnection. It copies the beacon info into query parameters and adds the X-Goog-* signing
 * parameters. It then joins the parameters in sorted order, hashes a canonical request and signs
 * it with a chain of HMAC-SHA256 keys derived from the secret. The container supplies the
 * ParameterBuilder that gathers the parameters and the SignatureInputs that carries the signed
 * values.
 */
package app.beacon.transport

import app.core.SwitchFunction
import app.di.DiContainer
import prc.beacon.BeaconConfig
import prc.client.UrlEncoder
import prc.client.Credentials
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class GcsUrlBuilder {

    /**
     * Filled in init with factories from SwitchFunction; buildConnection resolves ParameterBuilder
     * and SignatureInputs from it.
     */
    val container: DiContainer = DiContainer()

    var beaconInfo: BeaconInfo? = null
    /**
     * accessKey goes into X-Goog-Credential and secretKey seeds the signing key; buildConnection
     * casts both to Credentials.
     */
    var credentials: BeaconConfig? = null
    /**
     * Written unchanged as X-Goog-Expires; no range is checked here.
     */
    var expireSec: Long? = null
    /**
     * The one time used for X-Goog-Date, the credential scope date and the Date header, so all
     * three agree.
     */
    var startTime: Date? = null
    var method: String? = null
    var path: String? = null
    var host: String? = null
    /**
     * 1 selects "GCM" and 2 selects "GCM_SANDBOX"; 0 counts as unset and is rejected, and any
     * other value throws.
     */
    var platform: Int = 0

    init {
        DiContainer.register(container, ParameterBuilder::class.java, SwitchFunction.newParameterBuilder)
        DiContainer.register(container, SignatureInputs::class.java, SwitchFunction.newSignatureInputs)
    }

    fun buildConnection(): HttpURLConnection {

        // The required fields are checked in declaration order, so the exception names the first
        // missing one.
        val localBeaconInfo = beaconInfo ?: throw IllegalStateException("beaconSendingInfo is not set in the GCSURLConnectionBuilder!")

        val localBeaconConfig = credentials ?: throw IllegalStateException("aString is not set in the GCSURLConnectionBuilder!")

        val localExpireSec = expireSec ?: throw IllegalStateException("expireSec is not set in the GCSURLConnectionBuilder!")

        val localStartTime = startTime ?: throw IllegalStateException("startTime is not set in the GCSURLConnectionBuilder!")

        val localMethod = method ?: throw IllegalStateException("method is not set in the GCSURLConnectionBuilder!")

        val localPath = path ?: throw IllegalStateException("path is not set in the GCSURLConnectionBuilder!")

        val localHost = host ?: throw IllegalStateException("host is not set in the GCSURLConnectionBuilder!")

        if (platform == 0) {
            throw IllegalStateException("platform is not set in the GCSURLConnectionBuilder!")
        }

        val beaconJson = localBeaconInfo.toJson()

        // Reserved names are rejected before any parameter is copied, so a beacon key cannot take
        // the place of a signing parameter.
        validateCanonicalQueryString(beaconJson)

        val parameterBuilder = DiContainer.resolve(container, ParameterBuilder::class.java)

        val beaconInfoAgain = beaconInfo!!

        val beaconParameters = beaconInfoAgain.toJson()

        // The order in which the keys are read here does not matter, because the canonical string
        // below sorts them.
        val iterator: Iterator<String> = beaconParameters.keys()

        while (iterator.hasNext()) {
            val paramName: String = iterator.next()

            // Every value must be a JSON string; a number or a nested object fails this cast with
            // ClassCastException.
            val paramValue: String = beaconParameters.get(paramName) as String

            parameterBuilder.putValue(paramName, paramValue)
        }

        val platformValue = when (platform) {
            1 -> "GCM"
            2 -> "GCM_SANDBOX"
            else -> throw NullPointerException()
        }
        parameterBuilder.putValue("x-prc-platform", platformValue)

        parameterBuilder.putValue("X-Goog-Algorithm", "GOOG4-HMAC-SHA256")

        val timeZone = TimeZone.getTimeZone("GMT")

        val locale = Locale.US

        val date = localStartTime

        val calendar = Calendar.getInstance(timeZone, locale)
        calendar.time = date

        val format = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", locale)
        format.timeZone = timeZone

        // The start time is formatted in GMT as 16 characters in the pattern yyyyMMdd'T'HHmmss'Z'.
        // The first 8 characters, the day, become the date stamp of the credential scope.
        val timestamp: String = format.format(calendar.time)

        val dateStamp: String = timestamp.substring(0, 8)

        val accessConfig: BeaconConfig = credentials!!
        // The access key id is written before the slash in X-Goog-Credential; a null value would
        // appear as the text "null".
        val accessKeyId: String? = (accessConfig.accessKey as Credentials).value

        // The scope is date/location/service/goog4_request; "auto" and "storage" must match
        // location and service set on signatureInputs below, or the signature will not verify.
        val credentialScope = dateStamp + "/auto/storage/goog4_request"

        val credential = "$accessKeyId/$credentialScope"

        parameterBuilder.putValue("X-Goog-Credential", credential)
        parameterBuilder.putValue("X-Goog-Date", timestamp)
        parameterBuilder.putValue("X-Goog-Expires", localExpireSec.toString())
        // Only the host header is signed, which matches the "host:" line and the "host" list in
        // canonicalMessage.
        parameterBuilder.putValue("X-Goog-SignedHeaders", "host")

        var canonicalQueryString = ""

        // Keys are joined sorted by name, as the server's canonical query is; that same string is both
        // signed and sent, so reordering between the two would break the signature.
        for (paramName in parameterBuilder.values.keys.sorted()) {
            if (canonicalQueryString.isNotEmpty()) {
                canonicalQueryString = "$canonicalQueryString&"
            }

            // Both name and value are encoded, and this encoded form is what gets hashed and what
            // gets sent.
            val encodedParamName: String = UrlEncoder.encode(paramName)

            val paramValue: String? = parameterBuilder.values.get(paramName)

            val currentValue = paramValue ?: throw IllegalStateException("No value specified for key $paramName.")

            val encodedParamValue: String = UrlEncoder.encode(currentValue)

            canonicalQueryString = canonicalQueryString + encodedParamName + "=" + encodedParamValue
        }

        require(canonicalQueryString.isNotEmpty()) { "The Query string is empty." }

        val signatureInputs = DiContainer.resolve(container, SignatureInputs::class.java)
        signatureInputs.canonicalQueryString = canonicalQueryString
        signatureInputs.path = path!!
        signatureInputs.host = host!!
        signatureInputs.date = startTime!!
        signatureInputs.service = "storage"
        signatureInputs.location = "auto"
        signatureInputs.credentials = credentials!!

        // The values are read back from signatureInputs and checked. An empty path or host is
        // first rejected here, because the field checks above only test for null.
        val canonicalQueryString1 = signatureInputs.canonicalQueryString
            ?: throw IllegalStateException("canonicalQueryString is not set in the GCSSignatureBuilder!")

        val path1 = signatureInputs.path
            ?: throw IllegalStateException("path is not set in the GCSSignatureBuilder!")

        val host1 = signatureInputs.host
            ?: throw IllegalStateException("host is not set in the GCSSignatureBuilder!")

        val location = signatureInputs.location
            ?: throw IllegalStateException("location is not set in the GCSSignatureBuilder!")

        val service = signatureInputs.service
            ?: throw IllegalStateException("service is not set in the GCSSignatureBuilder!")

        val signingDate = signatureInputs.date
            ?: throw IllegalStateException("date is not set in the GCSSignatureBuilder!")

        check(!canonicalQueryString1.isEmpty()) { "canonicalQueryString is empty in the GCSSignatureBuilder!" }
        check(!path1.isEmpty()) { "path is empty in the GCSSignatureBuilder!" }
        check(!host1.isEmpty()) { "host is empty in the GCSSignatureBuilder!" }
        check(!location.isEmpty()) { "location is empty in the GCSSignatureBuilder!" }
        check(!service.isEmpty()) { "service is empty in the GCSSignatureBuilder!" }

        // The canonical request is built from GET, the path, the sorted query, one header line, a
        // blank line that ends the headers, the signed-header list and UNSIGNED-PAYLOAD. Because
        // of UNSIGNED-PAYLOAD, no request body is hashed.
        val canonicalMessage = "GET\n$path1\n$canonicalQueryString1\nhost:$host1\n\nhost\nUNSIGNED-PAYLOAD"

        val messageDigest = MessageDigest.getInstance("SHA-256")
        messageDigest.update(canonicalMessage.toByteArray(Charsets.US_ASCII))
        val digest = messageDigest.digest()

        // The hex form of this SHA-256 digest becomes the last line of the string to sign.
        val canonicalRequestHash: String = SignatureInputs.bytesToHex(digest)

        val signingTimeZone = TimeZone.getTimeZone("GMT")

        val signingLocale = Locale.US

        val signingTime = signingDate

        val signingCalendar = Calendar.getInstance(signingTimeZone, signingLocale)
        signingCalendar.time = signingTime

        val signingFormat = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", signingLocale)
        signingFormat.timeZone = signingTimeZone

        // This is formatted from signatureInputs.date, which was set from startTime, so it matches
        // X-Goog-Date.
        val signingTimestamp: String = signingFormat.format(signingCalendar.time)

        val signingDateStamp: String = signingTimestamp.substring(0, 8)

        // The scope on the third line must equal the scope in X-Goog-Credential; otherwise the
        // signature will not verify.
        val stringToSign = "GOOG4-HMAC-SHA256\n" + signingTimestamp + "\n" + signingDateStamp + "/" + location + "/" + service + "/" + "goog4_request" + "\n" + canonicalRequestHash

        // One Mac is reused throughout. Each init sets a new key and each doFinal ends one step,
        // so the init/doFinal pairs must keep this order.
        val mac = Mac.getInstance("HmacSHA256")

        val signingConfig: BeaconConfig = signatureInputs.credentials!!
        val secret: String? = (signingConfig.secretKey as Credentials).value

        // The key chain starts from "GOOG4" followed by the secret. Each later step keys the Mac
        // with the previous output and feeds it, in turn, the date stamp, location, service,
        // "goog4_request" and finally the string to sign.
        val prefixed = "GOOG4$secret"

        val secretBytes = prefixed.toByteArray(Charsets.US_ASCII)
        val goog4Key = SecretKeySpec(secretBytes, "HmacSHA256")

        mac.init(goog4Key)

        val dateBytes = signingDateStamp.toByteArray(Charsets.US_ASCII)
        val keyDate = mac.doFinal(dateBytes)
        val dateKey = SecretKeySpec(keyDate, "HmacSHA256")

        mac.init(dateKey)

        val regionBytes = location.toByteArray(Charsets.US_ASCII)
        val keyRegion = mac.doFinal(regionBytes)
        val regionKey = SecretKeySpec(keyRegion, "HmacSHA256")

        mac.init(regionKey)

        val serviceBytes = service.toByteArray(Charsets.US_ASCII)
        val keyService = mac.doFinal(serviceBytes)
        val serviceKey = SecretKeySpec(keyService, "HmacSHA256")

        mac.init(serviceKey)

        val requestTypeBytes = "goog4_request".toByteArray(Charsets.US_ASCII)
        val keyRequestType = mac.doFinal(requestTypeBytes)
        val requestTypeKey = SecretKeySpec(keyRequestType, "HmacSHA256")

        mac.init(requestTypeKey)

        val stringToSignBytes = stringToSign.toByteArray(Charsets.US_ASCII)
        val signatureBytes = mac.doFinal(stringToSignBytes)

        val signature: String = SignatureInputs.bytesToHex(signatureBytes)

        // The signature is appended after the sorted parameters rather than among them, which is
        // why X-Goog-Signature is a reserved name.
        val signedQueryString = canonicalQueryString + "&X-Goog-Signature=" + signature

        // The limit counts the encoded query including the signature. Past 1000 characters this
        // throws IllegalArgumentException and no connection is created.
        require(signedQueryString.length <= 1000) { "The length of the Query string exceeded the limit." }

        // Host and path are joined with nothing between them, so path must start with "/"; the
        // same path string is the one signed in the canonical request.
        val urlString = "https://" + host + path + "?" + signedQueryString

        val url = URL(urlString)

        // openConnection does not connect; the caller opens the connection after the headers below
        // are set.
        val httpURLConnection = url.openConnection() as HttpURLConnection

        httpURLConnection.setUseCaches(false)
        httpURLConnection.setRequestMethod(method)
        httpURLConnection.setRequestProperty("Host", host)

        val headerDate = localStartTime

        val headerTimeZone = TimeZone.getTimeZone("GMT")

        val headerLocale = Locale.US

        val headerCalendar = Calendar.getInstance(headerTimeZone, headerLocale)
        headerCalendar.time = headerDate

        // An HTTP-style date in GMT, built from the same start time as the signature.
        val headerFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", headerLocale)
        headerFormat.timeZone = headerTimeZone

        val dateHeader: String = headerFormat.format(headerCalendar.time)

        httpURLConnection.setRequestProperty("Date", dateHeader)

        return httpURLConnection
    }

    /**
     * Names of signing parameters that buildConnection adds itself; X-Goog-Signature is listed as
     * well because it is appended after signing.
     */
    private val words = listOf(
        "X-Goog-Algorithm", "X-Goog-Credential", "X-Goog-Date", "X-Goog-Expires",
        "X-Goog-SignedHeaders", "X-Goog-Signature"
    )

    /**
     * Rejects beacon parameters whose keys are reserved for the signed query string.
     */
    private fun validateCanonicalQueryString(canonicalizedParameterJson: JSONObject) {
        // check throws IllegalStateException for the first reserved key found, in the order of
        // words.
        for (word in words) {
            check(!canonicalizedParameterJson.has(word)) { "A parameter key $word was specified that cannot be used." }
        }
    }
}
