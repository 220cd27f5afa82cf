/*
 * Routes many unrelated callbacks through one class. Each instance stores an arbitrary target and
 * an integer kind, and every interface method casts target to the type that method, or that kind,
 * expects before acting on it. The largest path is d: it unpacks a message's argument list for a
 * camera, preview, recording, shortcut, path or other host call, runs the work inside a try, and
 * passes the outcome or the caught error to the reply. sendRequest posts a gzipped JSON batch over
 * HTTP and maps the status, any redirect and the response's delay into one result. If kind and the
 * real type of target disagree, the cast fails with a ClassCastException.
 */
package app.camerax

import B.F0_2
import B.K_2
import B.P_2
import B.Y_2
import B.Z_2
import B.i0_2
import B.j0_2
import B.m0_2
import B.n0_2
import Eb.n_2
import H.G_2
import H.H_2
import H1.w_2
import I.B0_2
import I.N_2
import I.h0_2
import I.r0_2
import I.u0_2
import I.v0
import O1.V_2
import U5.s_2
import V8.C_2
import V8.G0_2
import V8.I0_2
import V8.Q_2
import V8.U_2
import V8.W_2
import V8.a0_2
import V8.h1_2
import V8.i1_2
import V8.j1_2
import V8.m1_2
import V8.n1_2
import V8.t1_2
import V8.u1_2
import V8.v1_2
import V8.z_2
import Z.A_2
import Z.M_2
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.Rect
import android.text.TextUtils
import android.util.Log
import android.util.Rational
import android.util.Size
import androidx.core.graphics.drawable.IconCompat
import com.tencent.mm.opensdk.openapi.SendReqCallback
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.Objects
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import na.x_2
import u.u_2
import x0.p_2

// One callback object for many interfaces; kind selects which behaviour target gets.
class PigeonDispatcher(@JvmField val target: Any?, @JvmField val kind: Int) :
    A0.b_2.c_2, v0.a_2, K1.l_2.a_2, Q8.b_2.c_2, Q8.b_2.d_2, d6.b_2.a_2, SendReqCallback,
    Q8.l_2.c_2, x0.h {

    /**
     * Keeps the argument list as target with kind 5; reply is not stored.
     */
    constructor(reply: P1.b_2.a_2, arrayList: List<*>) : this(arrayList, 5)

    // Posts the gzipped JSON batch and reads the next-request delay from the response.
    @Throws(IOException::class)
    fun sendRequest(o: Any?): T5.b_2.b_3 {
        // The cast to T5.b_2.a_2 and the use of target as T5.b_2 both assume this instance was
        // built for the transport backend.
        val request = o as T5.b_2.a_2
        val backend = target as T5.b_2
        val url = request.a
        val tag = "TRuntime." + "CctTransportBackend"
        if (Log.isLoggable(tag, 4)) {
            Log.i(tag, String.format("Making request to: %s", url))
        }
        // openConnection does not connect yet; the connection opens when outputStream is first
        // used below, so connect failures surface inside the try.
        val connection = request.a.openConnection() as HttpURLConnection
        connection.connectTimeout = 30000
        // Only the read timeout comes from the backend; the connect timeout is fixed at 30
        // seconds.
        connection.readTimeout = backend.g
        connection.doOutput = true
        // Redirects are not followed, so a 301, 302 or 307 reaches the code below and its Location
        // is returned to the caller.
        connection.instanceFollowRedirects = false
        connection.requestMethod = "POST"
        connection.setRequestProperty("User-Agent", "datatransport/3.1.9 android/")
        connection.setRequestProperty("Content-Encoding", "gzip")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept-Encoding", "gzip")
        val apiKey = request.c
        // The API key header is sent only when the request carries a key; a null key leaves it
        // out.
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }
        try {
            // Both streams are closed by use, which finishes the gzip trailer before the response
            // code is read.
            connection.outputStream.use { outputStream ->
                GZIPOutputStream(outputStream).use { stream ->
                    val encoder: n_2 = backend.a
                    val body: U5.i_2 = request.b
                    val writer = BufferedWriter(OutputStreamWriter(stream))
                    val config = encoder.b as N7.d_2
                    // The writer takes its four settings from the encoder's config, so the JSON
                    // output follows that config.
                    val jsonWriter = N7.e_2(writer, config.a, config.b, config.c, config.d)
                    jsonWriter.f(body)
                    jsonWriter.h()
                    // The flush pushes buffered JSON into the gzip stream before use closes it;
                    // without it the body could be cut short.
                    jsonWriter.b.flush()
                }
            }
        } catch (e: ConnectException) {
            // ConnectException and UnknownHostException are subclasses of IOException, so they
            // must be caught first to be reported as 500 rather than 400.
            Z5.a_2.b(e, "CctTransportBackend", "Couldn't open connection, returning with 500")
            return T5.b_2.b_3(500, null, 0L)
        } catch (e: UnknownHostException) {
            Z5.a_2.b(e, "CctTransportBackend", "Couldn't open connection, returning with 500")
            return T5.b_2.b_3(500, null, 0L)
        } catch (e: L7.b_2) {
            Z5.a_2.b(e, "CctTransportBackend", "Couldn't encode request, returning with 400")
            return T5.b_2.b_3(400, null, 0L)
        } catch (e: IOException) {
            Z5.a_2.b(e, "CctTransportBackend", "Couldn't encode request, returning with 400")
            return T5.b_2.b_3(400, null, 0L)
        }
        // Reading responseCode blocks until the server answers.
        val responseCode = connection.responseCode
        val statusTag = "TRuntime." + "CctTransportBackend"
        if (Log.isLoggable(statusTag, 4)) {
            Log.i(statusTag, String.format("Status Code: %d", responseCode))
        }
        Z5.a_2.a("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"))
        Z5.a_2.a("CctTransportBackend", "Content-Encoding: %s",
            connection.getHeaderField("Content-Encoding"))
        // Example: a 302 skips this block and returns 302 with the Location URL; a 404 returns 404
        // with no URL and a delay of 0; only a 200 reads a body.
        if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
            if (responseCode != 200) {
                return T5.b_2.b_3(responseCode, null, 0L)
            }
            connection.inputStream.use { inputStream ->
                val responseStream: InputStream =
                    if ("gzip" == connection.getHeaderField("Content-Encoding")) {
                        GZIPInputStream(inputStream)
                    } else {
                        inputStream
                    }
                responseStream.use { stream ->
                    val nextRequestMillis = s_2.a(BufferedReader(InputStreamReader(stream))).a
                    return T5.b_2.b_3(responseCode, null, nextRequestMillis)
                }
            }
        }
        val location = connection.getHeaderField("Location")
        // URL throws MalformedURLException if Location is missing or invalid; that propagates as
        // the declared IOException.
        return T5.b_2.b_3(responseCode, URL(location), 0L)
    }

    /**
     * Dispatches on kind, casting target to the API for that kind. Each branch reads positional
     * arguments from o and passes reply.j either oa.n_2.f applied to the result or W3.d_2.q
     * applied to the caught throwable, so a failure in the work reaches the caller as a reply
     * instead of being thrown.
     */
    override fun d(o: Any?, reply: Q8.a_2) {
        val api = target
        when (kind) {
            8 -> {
                api as V8.f_2
                val strategy = (o as List<Any?>)[0] as V.a_2
                val wrapped = try {
                    val rule = strategy.b
                    // Example: rule 0 gives NONE, rule 1 gives AUTO, and any other value, such as
                    // 5, gives UNKNOWN.
                    oa.n_2.f(if (rule != 0) (if (rule != 1) V8.e_2.UNKNOWN else V8.e_2.AUTO) else V8.e_2.NONE)
                } catch (exception: Throwable) {
                    W3.d_2.q(exception)
                }
                reply.j(wrapped)
            }
            10 -> {
                val focusApi: G0_2 = api as Q_2
                val args = o as List<Any?>
                val identifier = args[0] as Long
                val point = args[1] as j0_2
                val wrapped = try {
                    // Stores a new object built from the point under the given identifier in the
                    // instance manager.
                    focusApi.a.c.a(identifier, K_2.a_2(point, 7))
                    oa.n_2.f(null)
                } catch (exception: Throwable) {
                    W3.d_2.q(exception)
                }
                reply.j(wrapped)
            }
            11 -> {
                val analysisApi: I0_2 = api as U_2
                val args = o as List<Any?>
                val identifier = args[0] as Long
                val resolutionSelector = args[1] as V.c_2?
                val targetRotation = args[2] as Long?
                val outputFormat = args[3] as Long?
                val wrapped = try {
                    val instanceManager: C_2 = analysisApi.a.c
                    val config: B0_2 = P_2.c_2().a
                    // Each option is written into the config only when supplied, so a null
                    // argument leaves the builder's default for that key.
                    if (resolutionSelector != null) {
                        config.Y(u0_2.s, resolutionSelector)
                    }
                    if (targetRotation != null) {
                        config.Y(u0_2.l, targetRotation.toInt())
                    }
                    if (outputFormat != null) {
                        config.Y(r0_2.R, outputFormat.toInt())
                    }
                    // The mutable config is frozen into an immutable copy before the analysis
                    // config is built from it.
                    val analysisConfig = r0_2(I.G0_2.U(config))
                    u0_2.q(analysisConfig)
                    // The new analysis object is registered under the caller's identifier so later
                    // calls can find it by that id.
                    instanceManager.a(identifier, P_2(analysisConfig))
                    oa.n_2.f(null)
                } catch (exception: Throwable) {
                    W3.d_2.q(exception)
                }
                reply.j(wrapped)
            }
            12 -> {
                api as W_2
                val args = o as List<Any?>
                val cameraPreview = args[0] as Z_2
                val targetRotation = args[1] as Long
                val wrapped = try {
                    val rotation = targetRotation.toInt()
                    val previousRotation = cameraPreview.m()
                    // The stored ratio is touched only when D accepts the new rotation and a ratio
                    // exists.
                    if (cameraPreview.D(rotation) && cameraPreview.v != null) {
                        val previousDegrees = B4.a_2.H(previousRotation)
                        // Example: moving from 0 to 90 degrees gives 90, so a 4/3 ratio becomes
                        // 3/4; moving from 90 to 270 gives 180, so the ratio keeps its
                        // orientation.
                        val relativeRotation = Math.abs(B4.a_2.H(rotation) - previousDegrees)
                        val ratio = cameraPreview.v
                        cameraPreview.v = if (relativeRotation != 90 && relativeRotation != 270) {
                            // A difference of 0 or 180 rebuilds the same ratio as a new object.
                            Rational(ratio.numerator, ratio.denominator)
                        } else if (ratio != null) {
                            Rational(ratio.denominator, ratio.numerator)
                        } else {
                            ratio
                        }
                    }
                    oa.n_2.f(null)
                } catch (exception: Throwable) {
                    W3.d_2.q(exception)
                }
                reply.j(wrapped)
            }
            13 -> {
                api as a0_2
                val wrapper = (o as List<Any?>)[0] as a0_2.a_2
                val wrapped = try {
                    oa.n_2.f(wrapper.a.d())
                } catch (exception: Throwable) {
                    W3.d_2.q(exception)
                }
                reply.j(wrapped)
            }
            14 -> {
                api as h1_2
                val preview: F0_2 = (o as List<Any?>)[0] as m0_2
                var resolutionInfo: n0_2? = null
                val wrapped = try {
                    // The result stays null unless both camera info and a target size are
                    // available.
                    val cameraInfo: N_2? = preview.d()
                    val targetSize: Size? = preview.c()
                    if (cameraInfo != null && targetSize != null) {
                        val cropRect = preview.k
                        // Without a crop rect the full frame is used, e.g. a 1920x1080 size gives
                        // Rect(0, 0, 1920, 1080).
                        val rect = cropRect ?: Rect(0, 0, targetSize.width, targetSize.height)
                        // Rotation degrees are computed for the camera info with false as the
                        // second argument.
                        val rotationDegrees = preview.i(cameraInfo, false)
                        resolutionInfo = n0_2(targetSize, rect, rotationDegrees)
                    }
                    oa.n_2.f(resolutionInfo)
                } catch (exception: Throwable) {
                    W3.d_2.q(exception)
                }
                reply.j(wrapped)
            }
            15 -> {
                val lifecycleApi = api as i1_2
                val args = o as List<Any?>
                val cameraProvider = args[0] as Y.f_2
                val useCases = args[1] as List<F0_2>
                val wrapped = try {
                    // Binds the given use cases to the camera provider through the lifecycle API.
                    lifecycleApi.c(cameraProvider, useCases)
                    oa.n_2.f(null)
                } catch (exception: Throwable) {
                    W3.d_2.q(exception)
                }
                reply.j(wrapped)
            }
            16 -> {
                val recorderApi = api as m1_2
                val args = o as List<Any?>
                val identifier = args[0] as Long
                val aspectRatio = args[1] as Long?
                val bitRate = args[2] as Long?
                val qualitySelector = args[3] as A_2?
                val wrapped = try {
                    (recorderApi.a as j1_2).c.a(identifier, recorderApi.a(aspectRatio, bitRate, qualitySelector))
                    oa.n_2.f(null)
                } catch (exception: Throwable) {
                    W3.d_2.q(exception)
                }
                reply.j(wrapped)
            }
            17 -> {
                val recordingApi = api as n1_2
                val recording = (o as List<Any?>)[0] as M_2
                val wrapped = try {
                    // Acts on the recording through recordingApi.b.
                    recordingApi.b(recording)
                    oa.n_2.f(null)
                } catch (exception: Throwable) {
                    W3.d_2.q(exception)
                }
                reply.j(wrapped)
            }
            18 -> {
                val servicesApi = api as v1_2
                val args = o as List<Any?>
                val servicesManager = args[0] as u1_2
                val prefix = args[1] as String
                val suffix = args[2] as String
                val wrapped = try {
                    // The services API call builds its result from the manager, prefix and suffix,
                    // and that value is returned as is.
                    oa.n_2.f(servicesApi.a(servicesManager, prefix, suffix))
                } catch (exception: Throwable) {
                    W3.d_2.q(exception)
                }
                reply.j(wrapped)
            }
            19 -> {
                val pathApi = api as X8.b_2
                var wrapped = ArrayList<Any?>()
                try {
                    val paths = ArrayList<Any?>()
                    // Directories that are currently unavailable come back as null entries and are
                    // skipped, so the list holds only real paths.
                    for (file in pathApi.a.externalCacheDirs) {
                        if (file != null) {
                            paths.add(file.absolutePath)
                        }
                    }
                    // The success reply is a list whose first element is the result; on failure
                    // the whole list is replaced by the module's error list.
                    wrapped.add(0, paths)
                } catch (exception: Throwable) {
                    wrapped = X8.a_2.a(exception)
                }
                reply.j(wrapped)
            }
            20 -> {
                val wrapped = ArrayList<Any?>()
                // This branch does not call reply.j itself; replies go through shortcutReply,
                // which wraps the shared list and the original reply.
                val shortcutArgs = (o as ArrayList<*>)[0] as List<Y8.b_2.e_2>
                val shortcutReply = Y8.a_2(wrapped, reply)
                val shortcutsApi = api as Y8.c_2
                val shortcuts = ArrayList<Any?>()
                for (shortcut in shortcutArgs) {
                    val iconResourceName = shortcut.c
                    val id = shortcut.a
                    val shortLabel = shortcut.b
                    val builder = J0.c_2()
                    val context: Context = shortcutsApi.a
                    builder.a = context
                    builder.b = id
                    var icon: Int
                    // Resource lookup tries drawable first, then mipmap; an identifier of 0 means
                    // not found and the shortcut gets no icon.
                    if (iconResourceName == null) {
                        icon = 0
                    } else {
                        val packageName = context.packageName
                        val resources: Resources = context.resources
                        icon = resources.getIdentifier(iconResourceName, "drawable", packageName)
                        if (icon == 0) {
                            icon = resources.getIdentifier(iconResourceName, "mipmap", packageName)
                        }
                    }
                    val launchPackage = context.packageName
                    // The launch intent of this app's own package is required; if none exists, the
                    // non-null assertion throws outside any try, so the error leaves d instead of
                    // going to the reply.
                    val intent = context.packageManager.getLaunchIntentForPackage(launchPackage)!!
                        .setAction("android.intent.action.RUN").putExtra("some unique action key", id)
                        .addFlags(268435456).addFlags(536870912)
                    // An icon is attached only for a positive resource id.
                    if (icon > 0) {
                        val tintMode: PorterDuff.Mode = IconCompat.k
                        builder.f = IconCompat.a(context.resources, context.packageName, icon)
                    }
                    builder.e = shortLabel
                    builder.d = shortLabel
                    builder.c = arrayOf(intent)
                    // Validation runs after the builder is filled in; an empty label, or no
                    // intent, aborts the whole batch with an exception before any shortcut is
                    // handed off.
                    if (TextUtils.isEmpty(shortLabel)) {
                        throw IllegalArgumentException("Shortcut must have a non-empty label")
                    }
                    val intents: Array<Intent>? = builder.c
                    if (intents == null || intents.isEmpty()) {
                        throw IllegalArgumentException("Shortcut must have an intent")
                    }
                    shortcuts.add(builder)
                }
                val executorCallback = Y8.c_2.a_2()
                // A new executor with no core threads and at most one thread is made for each
                // call, and its thread ends after one idle second; the actual publishing and the
                // reply happen in the task on that thread.
                ThreadPoolExecutor(0, 1, 1L, TimeUnit.SECONDS, LinkedBlockingQueue<Runnable>())
                    .execute(Y_2(shortcutsApi, shortcuts, executorCallback, shortcutReply, 3))
            }
            21 -> {
                val checkApi = api as Z8.a_2
                var wrapped = ArrayList<Any?>()
                val args = o as ArrayList<*>
                val name = args[0] as String?
                val values = args[1] as List<*>?
                try {
                    // The check result becomes the first element of the reply list.
                    wrapped.add(0, checkApi.b(name, values))
                } catch (exception: Throwable) {
                    wrapped = Z8.b_2.a(exception)
                }
                reply.j(wrapped)
            }
            22 -> {
                val launchApi = api as a9.b_2
                var wrapped = ArrayList<Any?>()
                val args = o as ArrayList<*>
                val value = args[0] as String?
                val flag = args[1] as Boolean?
                val settings = args[2] as a9.a_2.e_2?
                val options = args[3] as a9.a_2.a_3?
                try {
                    // All four arguments may be null, and they are passed through unchanged.
                    wrapped.add(0, launchApi.e(value, flag, settings, options))
                } catch (exception: Throwable) {
                    wrapped = a9.a_2.a(exception)
                }
                reply.j(wrapped)
            }
            else -> {
                // Every kind not matched above lands here, so target must be a b9.h for those
                // kinds.
                val levelApi = api as b9.h
                var wrapped = ArrayList<Any?>()
                val amount = (o as ArrayList<*>)[0] as Double?
                try {
                    levelApi.g(amount)
                    // A success reply carries null as its only element.
                    wrapped.add(0, null)
                } catch (exception: Throwable) {
                    wrapped = b9.d_2.a(exception)
                }
                reply.j(wrapped)
            }
        }
    }

    /**
     * Kind 1 forwards the reader to an analyzer; any other kind treats target as a capture node
     * receiving a postview image.
     */
    override fun g(imageReader: v0) {
        when (kind) {
            1 -> {
                val analyzer = target as androidx.camera.core.f_2
                // The counter is increased under the analyzer's lock before i runs, so the count
                // already includes this image while it is handled.
                synchronized(analyzer.a) {
                    analyzer.c++
                }
                analyzer.i(imageReader)
            }
            else -> {
                val captureNode = target as H.s_2
                try {
                    // acquireLatestImage may return null when no new image is ready; then nothing
                    // happens.
                    val image = imageReader.acquireLatestImage()
                    if (image != null) {
                        // With no current request, the image is closed at once so its buffer goes
                        // back to the reader.
                        if (captureNode.a == null) {
                            i0_2.g("CaptureNode",
                                "Postview image is closed due to request completed or aborted")
                            image.close()
                        } else {
                            val inputEdge: H.g_2 = captureNode.e
                            // Fails fast with a NullPointerException if the input edge has not
                            // been set.
                            Objects.requireNonNull(inputEdge)
                            val consumer: S.h<G_2.b_2> = inputEdge.b
                            val request: H_2 = captureNode.a
                            // The image is paired with the current request and handed to the
                            // edge's consumer, which now owns it.
                            consumer.accept(H.h(request, image))
                        }
                    }
                } catch (e: IllegalStateException) {
                    // An IllegalStateException from the reader is logged and not rethrown.
                    i0_2.d("CaptureNode", "Failed to acquire latest image of postview", e)
                }
            }
        }
    }

    override fun h(): Any? {
        // Delegates to target's own h.
        return (target as c6.d_2).h()
    }

    override fun invoke(o: Any?) {
        when (kind) {
            // Kind 4 passes the f value of target to the argument's c; other kinds only cast the
            // argument.
            4 -> (o as w_2.b_2).c((target as V_2).f)
            else -> {
                o as P1.b_2
            }
        }
    }

    override fun j(o: Any?) {
        // The callback is taken from the b field of target, so target must hold it before any
        // reply comes in.
        val callback = (target as Tb.k_2).b as Ba.l_2
        if (o is List<*>) {
            // A list of two or more elements is an error reply: code, message and optional
            // details. A shorter list means success, and the callback gets x_2.a.
            if (o.size > 1) {
                val code = o[0] as String
                val message = o[1] as String
                val details = o[2] as String?
                callback.invoke(t1_2(na.j_2.a(z_2(code, message, details))))
            } else {
                callback.invoke(t1_2(x_2.a))
            }
        } else {
            // A non-list reply means the message channel gave no answer, so a channel-error is
            // reported naming the orientation-change channel.
            callback.invoke(t1_2(na.j_2.a(z_2("channel-error",
                "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.DeviceOrientationManager.onDeviceOrientationChanged'.",
                ""))))
        }
    }

    /**
     * A two-piece curve chosen by comparing the input with e times d. Example: with a=2, b=1, c=0,
     * d=1, e=0.5, f=0, g=0, an input of 0.81 is at least 0.5, so it gives sqrt(0.81)=0.9; an input
     * of 0.3 uses the linear piece and gives 0.3.
     */
    override fun l(param0: Double): Double {
        val asset = target as p_2
        val gamma = asset.b
        val e = asset.e
        val d = asset.d
        return if (param0 >= e * d) {
            (Math.pow(param0 - asset.f, 1.0 / asset.a) - asset.c) / gamma
        } else {
            (param0 - asset.g) / d
        }
    }

    /**
     * Each branch hands the completer to target, either stored on it or passed to a task on its
     * executor, and returns a label string that describes the pending work.
     */
    override fun m(completer: A0.b_2.a_2): Any? {
        return when (kind) {
            0 -> {
                val asset5 = target as g_2
                val runnable = e_2(asset5, 0, completer)
                asset5.d.execute(runnable)
                "addCaptureRequestOptions"
            }
            3 -> {
                val asset = target as h0_2
                // The completer is stored under the surface's lock so it is visible to the thread
                // that later completes the close.
                synchronized(asset.a) {
                    asset.f = completer
                }
                "DeferrableSurface-close(" + asset + ")"
            }
            6 -> {
                val asset2 = target as S.n_2.a_2
                asset2.p = completer
                "SettableFuture hashCode: " + asset2.hashCode()
            }
            27 -> {
                val asset4 = target as u.n_2
                try {
                    // The task built with code 18 gets the completer. If the executor rejects it,
                    // the completer is failed at once so the caller does not wait for ever.
                    asset4.c.execute(A8.a_2(asset4, 18, completer))
                } catch (e: RejectedExecutionException) {
                    completer.d(RuntimeException("Unable to check if repeating request is available. Camera executor shut down."))
                }
                "isRepeatingRequestAvailable"
            }
            else -> {
                val asset3 = target as u_2
                try {
                    // Same pattern with code 19: a rejected task fails the completer immediately
                    // with a RuntimeException.
                    asset3.c.execute(A8.a_2(asset3, 19, completer))
                } catch (e: RejectedExecutionException) {
                    completer.d(RuntimeException("Unable to check if MeteringRepeating is attached. Camera executor shut down."))
                }
                "isMeteringRepeatingAttached"
            }
        }
    }

    override fun onMethodCall(call: Q8.j_2, result: Q8.l_2.d_2) {
        val plugin = target as od.b_2
        // Takes a reference to the plugin's global handler so every call goes through one entry
        // point.
        val globalMethodHandler = plugin::globalMethodHandler
        val callPerformer = result as Q8.k_2
        try {
            globalMethodHandler(call, callPerformer)
        } catch (t: Throwable) {
            // Any throwable from the handler, checked or not, is turned into an error result with
            // the throwable's message instead of crashing the platform thread.
            callPerformer.error("Unexpected AndroidAudioError", t.message, t)
        }
    }

    override fun onSendFinish(isSuccess: Boolean) {
        (target as Q8.k_2).success(isSuccess)
    }
}
