/*
 * MessageRouter holds one target object and an integer kind, and each overridden callback casts
 * target to the type that callback expects and forwards its input to it. kind picks the branch in
 * d, invoke and m, so a router works only when it is built with a target that matches its kind; a
 * mismatch throws ClassCastException at the cast. The d branches share one pattern: unpack
 * positional arguments from the message list, call the target or an argument, and pass a list to
 * reply.j. That list holds null or a result on success, or the output of an error helper on
 * failure. j works the other way, turning a reply that came back over the channel into a Result
 * for a stored callback.
 */
package app.camerax

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import androidx.camera.camera2.interop.Camera2CameraControl
import androidx.camera.camera2.interop.CaptureRequestOptions
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.core.UseCase
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.lifecycle.Observer
import com.google.firebase.messaging.FirebaseMessagingRegistrar
import io.flutter.embedding.engine.renderer.FlutterRenderer
import io.flutter.plugins.camerax.CameraXFlashMode
import io.flutter.plugins.camerax.LiveDataProxyApi
import io.flutter.plugins.camerax.SystemServicesManager
import io.flutter.plugins.camerax.VideoQuality
import io.flutter.view.TextureRegistry
import java.io.IOException
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import retry.RetryHandler
import toggle.ToggleHandler

/**
 * Shared implementation of several callback interfaces; [kind] selects the behaviour
 * that is applied to [target].
 */
class MessageRouter(@JvmField val target: Any?, @JvmField val kind: Int) :
    A0.b_2.c_2,
    K1.f_2,
    K1.l_2.a_2,
    V8.r_2.b_2,
    Q8.b_2.c_2,
    Q8.b_2.d_2,
    M.a_2,
    H7.e_2,
    d6.b_2.a_2 {

    /**
     * Only data is kept, as target, and kind is fixed at 3; event, info, error and canceled are
     * dropped, so invoke takes its else branch and passes data to the listener.
     */
    constructor(
        event: P1.b_2.a_2?,
        info: e2.r_2?,
        data: e2.u_2?,
        error: IOException?,
        canceled: Boolean
    ) : this(data, 3)

    /**
     * The value is forwarded unchanged; a target of another type fails the cast.
     */
    override fun a(value: V8.r_2.a_2?) {
        (target as E8.b_2.b_3).c(value)
    }

    override fun accept(value: Any?) {
        // A non-null value of any other type throws here, before the target is reached.
        val item = value as J2.c_2?
        (target as k7.w_2.a_2).c(item)
    }

    /**
     * Both exceptions can come from get on the target future, which waits for that future's
     * result.
     */
    @Throws(InterruptedException::class, ExecutionException::class)
    override fun apply(input: Any?): o7.d_2<*> {
        // The input is ignored; the cast only accepts null.
        input as Void?
        return ((target as o7.d_2<*>).get() as H.l_2).b()
    }

    /** Delays a retry by five seconds on the first failure; later failures are passed on as an error. */
    fun b(value: Any?): Any {
        val error = value as Throwable
        val retries: Q9.g_2<Long>
        val handler = target as RetryHandler
        // The counter is raised before the test, so a count of 0 becomes 1 and takes the delay,
        // while a count of 1 becomes 2 and takes the error branch.
        if (++handler.retryCount < 2) {
            val unit = TimeUnit.MILLISECONDS
            val scheduler: Q9.l_2 = ka.a_2.b
            r6.a_2.p(unit, "unit is null")
            r6.a_2.p(scheduler, "scheduler is null")
            // max with zero keeps the delay from going negative; with 5000 ms it stays 5000 ms.
            val delay = Math.max(5000L, 0L)
            retries = aa.n_2(delay, unit, scheduler)
        } else {
            r6.a_2.p(error, "exception is null")
            val supplier = V9.a_2.f_2<Any?>(error)
            retries = aa.e_2<Long>(supplier)
        }
        // The caller gets either the delayed source or the error source, both typed as
        // Q9.g_2<Long>.
        return retries
    }

    @Suppress("UNCHECKED_CAST")
    override fun d(message: Any?, reply: Q8.a_2) {
        // Any kind not listed below, for example 12, 20 or 23, falls to the final branch and needs
        // a b9.h target.
        when (kind) {
            6 -> {
                val api: V8.j0_2 = target as V8.f_2
                // Casts and indexing here run outside the try, so a malformed message throws out
                // of d and no reply is sent.
                val args = message as List<Any?>
                val identifier = args[0] as Long
                val wrapped: List<Any?> =
                    try {
                        api.a.c.a(identifier, V.a_2.d)
                        // A one-element list holding null is the success reply for a call that
                        // returns nothing.
                        listOf(null)
                    } catch (e: Throwable) {
                        // Any Throwable, including an Error, becomes an error reply, so the reply
                        // is still sent.
                        W3.d_2.q(e)
                    }
                reply.j(wrapped)
            }

            7 -> {
                val args = message as List<Any?>
                // As in every branch, arguments are read by position: index 0 is the control and
                // index 1 is the options.
                val cameraControl = args[0] as Camera2CameraControl
                val options = args[1] as CaptureRequestOptions
                // No reply is sent directly in this branch; reply goes into the callback, which is
                // attached to the future through a listener running on an executor.
                val callback = V8.l0_2(reply, 0)
                val api: V8.m0_2 = target as V8.g_2
                // There is no try block here, so a throw while building the future leaves d
                // without sending any reply.
                val future = cameraControl.a(options)
                val listener = S1.m_2(callback)
                val executor = I0.a_2.c(api.a.g)
                future.b(o7.c_2.a_2<Any?>(future, listener), executor)
            }

            8 -> {
                val api: V8.o0_2 = target as V8.j_2
                val args = message as List<Any?>
                val identifier = args[0] as Long
                val wrapped: List<Any?> =
                    try {
                        // This follows the same pattern as kind 6, but passes the sensor
                        // orientation key in place of the V.a_2 constant.
                        api.a.c.a(identifier, CameraCharacteristics.SENSOR_ORIENTATION)
                        listOf(null)
                    } catch (e: Throwable) {
                        W3.d_2.q(e)
                    }
                reply.j(wrapped)
            }

            9 -> {
                val api = target as V8.I_2
                val args = message as List<Any?>
                val identifier = args[0] as Long
                // The cast is unchecked because generics are erased, so keys of the wrong type are
                // not caught here.
                val options = args[1] as Map<CaptureRequest.Key<*>, Any?>
                val wrapped: List<Any?> =
                    try {
                        api.a.c.a(identifier, api.b(options))
                        listOf(null)
                    } catch (e: Throwable) {
                        W3.d_2.q(e)
                    }
                reply.j(wrapped)
            }

            10 -> {
                val api = target as V8.W_2
                val args = message as List<Any?>
                val imageCapture = args[0] as ImageCapture
                val flashMode = args[1] as CameraXFlashMode
                val wrapped: List<Any?> =
                    try {
                        // The branch only sends null on success; any result of api.a is dropped.
                        api.a(imageCapture, flashMode)
                        listOf(null)
                    } catch (e: Throwable) {
                        W3.d_2.q(e)
                    }
                reply.j(wrapped)
            }

            11 -> {
                val api: V8.L0_2 = target as LiveDataProxyApi
                val args = message as List<Any?>
                val wrapper = args[0] as LiveDataProxyApi.LiveDataWrapper
                val observer = args[1] as Observer<*>
                val wrapped: List<Any?> =
                    try {
                        // A null owner becomes an IllegalStateException, which the catch below
                        // sends back as an error reply.
                        val owner = api.a.u()
                            ?: throw IllegalStateException("LifecycleOwner must be set to observe a LiveData instance.")
                        wrapper.a.e(owner, observer)
                        listOf(null)
                    } catch (e: Throwable) {
                        W3.d_2.q(e)
                    }
                reply.j(wrapped)
            }

            13 -> {
                val api = target as V8.h1_2
                val args = message as List<Any?>
                val preview = args[0] as Preview
                val servicesManager = args[1] as SystemServicesManager
                val wrapped: List<Any?> =
                    try {
                        val textureRegistry: TextureRegistry = api.a.f
                        val manual = TextureRegistry.c_2.manual
                        // If the registry is not a FlutterRenderer, the cast throws inside the try
                        // and the caller gets an error reply.
                        val surfaceProducer = (textureRegistry as FlutterRenderer).c(manual)
                        preview.J(V8.e1_2(api, surfaceProducer, servicesManager))
                        // Each new surface producer is stored under its preview in api.c; a second
                        // call for the same preview replaces the earlier entry.
                        api.c.put(preview, surfaceProducer)
                        // Unlike the void branches, the success reply carries the new producer's
                        // id.
                        listOf(surfaceProducer.id())
                    } catch (e: Throwable) {
                        W3.d_2.q(e)
                    }
                reply.j(wrapped)
            }

            14 -> {
                val api = target as V8.i1_2
                val args = message as List<Any?>
                val processCameraProvider = args[0] as ProcessCameraProvider
                val cameraSelector = args[1] as CameraSelector
                val useCases = args[2] as List<UseCase>
                val wrapped: List<Any?> =
                    try {
                        // The value returned by api.a is sent back as the single element of the
                        // reply.
                        listOf(api.a(processCameraProvider, cameraSelector, useCases))
                    } catch (e: Throwable) {
                        W3.d_2.q(e)
                    }
                reply.j(wrapped)
            }

            15 -> {
                // The cast only checks the target's type; its value is not used afterwards.
                target as V8.l1_2
                val args = message as List<Any?>
                val cameraInfo = args[0] as CameraInfo
                val videoQuality = args[1] as VideoQuality
                val wrapped: List<Any?> =
                    try {
                        val quality: Z.j_2 = V8.l1_2.b(videoQuality)
                        val contains = Z.x_2.h.contains(quality)
                        C4.a_2.l("Invalid quality: " + quality, contains)
                        val qualities: Set<Z.G_2.j_2> = Z.G_2.m0
                        val profiles: b0.f_2? = Z.L_2(cameraInfo as I.M_2, 1).d(quality, B.H_2.d)
                        // A null profiles value is still a success, sent as a list holding null
                        // rather than as an error.
                        listOf(if (profiles != null) profiles.f().j() else null)
                    } catch (e: Throwable) {
                        W3.d_2.q(e)
                    }
                reply.j(wrapped)
            }

            16 -> {
                target as V8.n1_2
                val args = message as List<Any?>
                val recording = args[0] as Recording
                val wrapped: List<Any?> =
                    try {
                        // The Recording is closed through the argument itself; the target is never
                        // called.
                        recording.close()
                        listOf(null)
                    } catch (e: Throwable) {
                        W3.d_2.q(e)
                    }
                reply.j(wrapped)
            }

            17 -> {
                val api: V8.X0_2 = target as V8.q1_2
                val args = message as List<Any?>
                val identifier = args[0] as Long
                val filter = args[1] as V.b_2?
                val strategy = args[2] as V.d_2?
                val aspect = args[3] as V.a_2?
                val wrapped: List<Any?> =
                    try {
                        val instanceManager: V8.C_2 = api.a.c
                        val defaultAspect = V.a_2.c
                        // A null aspect argument is replaced by V.a_2.c, while a null filter or
                        // strategy is passed on as null.
                        val chosenAspect = aspect ?: defaultAspect
                        instanceManager.a(identifier, V.c_2(chosenAspect, strategy, filter))
                        listOf(null)
                    } catch (e: Throwable) {
                        W3.d_2.q(e)
                    }
                reply.j(wrapped)
            }

            18 -> {
                val api = target as V8.v1_2
                val args = message as List<Any?>
                val identifier = args[0] as Long
                val wrapped: List<Any?> =
                    try {
                        (api.a as V8.j1_2).c.a(identifier, V8.v1_2.a_2(api))
                        listOf(null)
                    } catch (e: Throwable) {
                        W3.d_2.q(e)
                    }
                reply.j(wrapped)
            }

            19 -> {
                target as V8.w1_2
                val args = message as List<Any?>
                val videoCapture = args[0] as VideoCapture<*>
                // The rotation arrives as a Long; toInt keeps only its low 32 bits.
                val rotation = args[1] as Long
                val wrapped: List<Any?> =
                    try {
                        // R runs only when D returns true; otherwise the branch still replies with
                        // null.
                        if (videoCapture.D(rotation.toInt())) {
                            videoCapture.R()
                        }
                        listOf(null)
                    } catch (e: Throwable) {
                        W3.d_2.q(e)
                    }
                reply.j(wrapped)
            }

            21 -> {
                val handler = target as ToggleHandler
                val args = message as List<Any?>
                val toggleMessage = args[0] as ToggleMessage
                val wrapped: List<Any?> =
                    try {
                        handler.toggle(toggleMessage)
                        listOf(null)
                    } catch (e: Throwable) {
                        // This branch builds its error list with ErrorWrapper, not W3.d_2.
                        ErrorWrapper.wrapError(e)
                    }
                reply.j(wrapped)
            }

            22 -> {
                val api = target as X8.b_2
                // The message is ignored. The list holds the cache path at index 0 on success, and
                // the catch replaces the whole list.
                var wrapped = ArrayList<Any?>()
                try {
                    wrapped.add(0, api.a.cacheDir.path)
                } catch (e: Throwable) {
                    wrapped = X8.a_2.a(e)
                }
                reply.j(wrapped)
            }

            24 -> {
                val api = target as Z8.a_2
                var wrapped = ArrayList<Any?>()
                val args = message as ArrayList<*>
                val key = args[0] as String?
                val value = args[1] as String?
                try {
                    // The reply carries the Boolean that commit returns, not null.
                    wrapped.add(0, api.a.edit().putString(key, value).commit())
                } catch (e: Throwable) {
                    wrapped = Z8.b_2.a(e)
                }
                reply.j(wrapped)
            }

            25 -> {
                val api = target as a9.b_2
                var wrapped = ArrayList<Any?>()
                val key = (message as ArrayList<*>)[0] as String?
                try {
                    // The key may be null, and it reaches api.b as it is.
                    wrapped.add(0, api.b(key))
                } catch (e: Throwable) {
                    wrapped = a9.a_2.a(e)
                }
                reply.j(wrapped)
            }

            else -> {
                val api = target as b9.h
                var wrapped = ArrayList<Any?>()
                val enabled = (message as ArrayList<*>)[0] as Boolean?
                try {
                    // On success, null goes in at index 0 so the reply has one element.
                    api.f(enabled)
                    wrapped.add(0, null)
                } catch (e: Throwable) {
                    wrapped = b9.d_2.a(e)
                }
                reply.j(wrapped)
            }
        }
    }

    override fun h(): Any? {
        (target as b6.i_2).i.b()
        // The call on the target happens only for its effect; callers always get null.
        return null
    }

    override fun i(container: H7.v_2?): Any? {
        // The target and container are passed straight through to the registrar.
        return FirebaseMessagingRegistrar.a(target as H7.u_2?, container)
    }

    override fun invoke(listener: Any?) {
        when (kind) {
            // Kind 2 hands the stored list to the listener; every other kind, including 3 from the
            // secondary constructor, hands it the stored data.
            2 -> (listener as H1.w_2.b_2).I(target as List<*>?)
            else -> (listener as P1.b_2).g(target as e2.u_2?)
        }
    }

    /** Handles the Dart side's answer on the LiveData observer channel. */
    override fun j(response: Any?) {
        val isList = response is List<*>
        @Suppress("UNCHECKED_CAST")
        val callback = (target as Tb.k_2).b as (Any?) -> Any?
        if (isList) {
            val values = response as List<*>
            // A list with more than one element is read as an error triple of code, message and
            // nullable details.
            if (values.size > 1) {
                val code = values[0] as String
                val message = values[1] as String
                val details = values[2] as String?
                callback(V8.t1_2(Result.failure<Unit>(V8.z_2(code, message, details))))
            } else {
                // An empty or one-element list counts as success.
                callback(V8.t1_2(Result.success(Unit)))
            }
        } else {
            // Anything that is not a list, null included, is reported as a channel-error failure
            // naming the onChanged channel.
            callback(
                V8.t1_2(
                    Result.failure<Unit>(
                        V8.z_2(
                            "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.Observer.onChanged'.",
                            ""
                        )
                    )
                )
            )
        }
    }

    override fun m(completer: A0.b_2.a_2?): Any? {
        when (kind) {
            // Kind 0 queues work on the control's executor; every other kind casts target to
            // c0.g_2.
            0 -> {
                val cameraControl = target as Camera2CameraControl
                val task = A.c_2(cameraControl, 0, completer)
                // The completer goes to the queued task, so completion happens later on that
                // executor, not in this method.
                cameraControl.d.execute(task)
                // The returned string is only a label; the completer carries the outcome.
                return "clearCaptureRequestOptions"
            }

            else -> {
                val audioSource = target as c0.g_2
                // As with kind 0, the completer goes to work queued on the audio source's
                // executor, and the method returns at once with a label.
                audioSource.a.execute(A8.a_2(audioSource, 12, completer))
                return "AudioSource-release"
            }
        }
    }
}
