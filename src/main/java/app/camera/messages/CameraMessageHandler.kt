/*
 * Routes calls from several callback interfaces into camera, plugin and messaging objects, using
 * one stored target and an integer tag that are both fixed when the object is built. Each method
 * casts target to the type it needs, so a handler only works with the methods and tag branches
 * that match its target. The busiest path is d, which reads positional arguments from a List
 * message, performs one camera or image action, and answers through result.j with a List. invoke
 * and m also branch on the tag, while apply, c, f and i ignore it.
 */
package app.camera.messages

import H.I_2
import H1.w_2
import O1.V_2
import V8.A1_2
import V8.C_2
import V8.E0_2
import V8.J_2
import V8.N_2
import V8.P_2
import V8.Q_2
import V8.U_2
import V8.W0_2
import V8.X_2
import V8.j1_2
import V8.m1_2
import V8.o1_2
import V8.p1_2
import V8.s0_2
import V8.s1_2
import V8.s_2
import V8.t0_2
import V8.w0_2
import V8.z0_2
import Z7.r_2
import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.util.Size
import androidx.camera.camera2.interop.Camera2CameraInfo
import androidx.camera.core.Camera
import androidx.camera.core.CameraControl
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.MeteringPoint
import androidx.camera.core.resolutionselector.ResolutionStrategy
import androidx.camera.video.Recorder
import com.google.firebase.messaging.FirebaseMessaging
import io.flutter.plugins.camerax.DeviceOrientationManager
import io.flutter.plugins.camerax.MeteringMode
import io.flutter.plugins.camerax.VideoQuality
import java.util.ArrayList
import java.util.Arrays
import java.util.concurrent.Executor
import oa.n_2

// One class serving several callback interfaces; the tag selects which behaviour runs.
class CameraMessageHandler : L1.f_2.b_2, A0.b_2.c_2<Any?>, K1.l_2.a_2<Any?>, H7.e_2<Any>, Q8.b_2.c_2<Any?>, M.a_2<Any?, Any?>, B6.f_2<Any?> {
    /**
     * Fixes the tag at 7, the branch of invoke that passes this target to P1.b_2.b.
     */
    constructor(event: P1.b_2.a_2?, b1: O1.g_2?) {
        tag = 7
        target = b1
    }

    /**
     * Tag 8 has no branch of its own in invoke, so it reaches the else branch, which only casts
     * the listener to P1.b_2 and throws ClassCastException if the listener is some other type.
     */
    constructor(event: P1.b_2.a_2?, b1: Any?, longValue: Long) {
        tag = 8
        target = b1
    }

    /**
     * The tag must match the target's type in whichever method is called. For example, d with tag
     * 11 needs a C_2 target, or its first cast throws.
     */
    constructor(target: Any?, tag: Int) {
        this.tag = tag
        this.target = target
    }
    
    /**
     * Ignores the tag; it invokes the V8.a_2 target with input and casts the returned value to
     * o7.d_2.
     */
    override fun apply(input: Any?): o7.d_2<Any?> = (target as V8.a_2).invoke(input) as o7.d_2<Any?>
    override fun c(timestamp: Long, data: K1.u_2) {
        // Only the target's K field is used; it goes to m2.f_2.a together with the timestamp and
        // data.
        val outputs = (target as G2.c_2).K
        m2.f_2.a(timestamp, data, outputs)
    }
    
    /**
     * Most branches cast their arguments before entering try. A message of the wrong shape
     * therefore throws out of d and never reaches result. Every branch except 15 calls result.j
     * exactly once, with the n_2.f list on success or the W3.d_2.q list (X8.a_2.a in else) for any
     * Throwable.
     */
    override fun d(message: Any?, result: Q8.a_2<Any?>) {
        when (tag) {
            11 -> {
                val pigeon_instanceArg = (target as C_2)
                val pigeon_instanceArg_2 = (message as List<Any?>)[(0)] as Long
                var pigeon_wrapResult: List<Any?>
                try {
                    // e runs before the Long id is removed through d.remove, and the reply carries
                    // null.
                    pigeon_instanceArg.e()
                    pigeon_instanceArg.d.remove(pigeon_instanceArg_2)
                    pigeon_wrapResult = n_2.f(null)
                } catch (exception: kotlin.Throwable) {
                    pigeon_wrapResult = W3.d_2.q(exception)
                }
                result.j(pigeon_wrapResult)
            }
            12 -> {
                val pigeon_instanceArg = (target as V8.c_2)
                val pigeon_instanceArg_1 = (message as List<Any?>)[(0)] as Long
                var pigeon_wrapResult_1: List<Any?>
                try {
                    // Tags 16, 17, 19, 24 and 26 follow the same pattern: the Long from the
                    // message and a value built here go to target.a.c.a, and the reply carries
                    // null unless that call throws.
                    pigeon_instanceArg.a.c.a(pigeon_instanceArg_1, V8.c_2.a_2(pigeon_instanceArg))
                    pigeon_wrapResult_1 = n_2.f(null)
                } catch (exception_1: kotlin.Throwable) {
                    pigeon_wrapResult_1 = W3.d_2.q(exception_1)
                }
                result.j(pigeon_wrapResult_1)
            }
            13 -> {
                val pigeon_instanceArg_2 = target as s_2
                val pigeon_cameraArg = (message as List<Any?>)[(0)] as Camera
                var pigeon_wrapResult_2: List<Any?>
                try {
                    // The target plays no part here; the reply is whatever the camera's b()
                    // returns.
                    pigeon_wrapResult_2 = n_2.f(pigeon_cameraArg.b())
                } catch (exception_2: kotlin.Throwable) {
                    pigeon_wrapResult_2 = W3.d_2.q(exception_2)
                }
                result.j(pigeon_wrapResult_2)
            }
            14 -> {
                val pigeon_instanceArg_3 = target as V8.h
                val pigeon_cameraInfoArg = (message as List<Any?>)[(0)] as Camera2CameraInfo
                val pigeon_keyArg = (message as List<Any?>)[(1)] as CameraCharacteristics.Key<*>
                var pigeon_wrapResult_3: List<Any?>
                try {
                    // Both arguments go to the target's b, and its return value becomes the reply.
                    pigeon_wrapResult_3 = n_2.f(pigeon_instanceArg_3.b(pigeon_cameraInfoArg, pigeon_keyArg))
                } catch (exception_3: kotlin.Throwable) {
                    pigeon_wrapResult_3 = W3.d_2.q(exception_3)
                }
                result.j(pigeon_wrapResult_3)
            }
            15 -> {
                val args = message as List<Any?>
                val pigeon_instanceArg_4 = args[(0)] as CameraControl
                val pigeon_actionArg = args[(1)] as FocusMeteringAction
                // No reply is sent in this branch. result goes into s0_2, which goes into V8.l_2,
                // and that listener is handed with the executor from target.a.g to the future from
                // startFocusAndMetering. If startFocusAndMetering itself throws, the exception
                // leaves d with no reply.
                val callback = s0_2((result), (0))
                val pigeon_instanceArg_5: t0_2 = (target as V8.n_2)
                val adapter = pigeon_instanceArg_4.startFocusAndMetering((pigeon_actionArg))
                val listener = V8.l_2((callback))
                adapter.b(o7.c_2.a_2(adapter, listener), I0.a_2.c(pigeon_instanceArg_5.a.g))
            }
            16 -> {
                val pigeon_instanceArg: w0_2 = target as V8.u_2
                val pigeon_cameraIdArg = (message as List<Any?>)[(0)] as Long
                var pigeon_wrapResult_4: List<Any?>
                try {
                    // The value passed with the id is the constant B.u_2.c, not anything taken
                    // from the message.
                    pigeon_instanceArg.a.c.a(pigeon_cameraIdArg, B.u_2.c)
                    pigeon_wrapResult_4 = n_2.f(null)
                } catch (exception_4: kotlin.Throwable) {
                    pigeon_wrapResult_4 = W3.d_2.q(exception_4)
                }
                result.j(pigeon_wrapResult_4)
            }
            17 -> {
                val pigeon_instanceArg: z0_2 = target as J_2
                val pigeon_cameraIdArg_1 = (message as List<Any?>)[(0)] as Long
                var pigeon_wrapResult_5: List<Any?>
                try {
                    // Passes the CONTROL_AE_LOCK key object itself, not a lock value, together
                    // with the id.
                    pigeon_instanceArg.a.c.a(pigeon_cameraIdArg_1, CaptureRequest.CONTROL_AE_LOCK)
                    pigeon_wrapResult_5 = n_2.f(null)
                } catch (exception_5: kotlin.Throwable) {
                    pigeon_wrapResult_5 = W3.d_2.q(exception_5)
                }
                result.j(pigeon_wrapResult_5)
            }
            18 -> {
                val pigeon_instanceArg = target as N_2
                val pigeon_managerArg = (message as List<Any?>)[(0)] as DeviceOrientationManager
                var pigeon_wrapResult_6: List<Any?>
                try {
                    // Stops listening for orientation changes, if it was listening.
                    val orientationListener = pigeon_managerArg.c
                    if (orientationListener != null) {
                        // Clearing c after disable() means a repeated call finds null, skips this
                        // block, and still replies null.
                        pigeon_managerArg.b = 0
                        orientationListener.disable()
                        pigeon_managerArg.c = null
                    }
                    pigeon_wrapResult_6 = n_2.f(null)
                } catch (exception_6: kotlin.Throwable) {
                    pigeon_wrapResult_6 = W3.d_2.q(exception_6)
                }
                result.j(pigeon_wrapResult_6)
            }
            19 -> {
                val args_1 = message as List<Any?>
                val pigeon_instanceArg: E0_2 = target as P_2
                val pigeon_cameraIdArg_2 = args_1[(0)] as Long
                val pigeon_qualityArg_1 = args_1[(1)] as VideoQuality
                var pigeon_wrapResult_7: List<Any?>
                try {
                    // The VideoQuality is first mapped by P_2.b and then wrapped by Z.e_2 with the
                    // fixed second argument 2.
                    pigeon_instanceArg.a.c.a(pigeon_cameraIdArg_2, Z.e_2((P_2.b((pigeon_qualityArg_1))), 2))
                    pigeon_wrapResult_7 = n_2.f(null)
                } catch (exception_7: kotlin.Throwable) {
                    pigeon_wrapResult_7 = W3.d_2.q(exception_7)
                }
                result.j(pigeon_wrapResult_7)
            }
            20 -> {
                val args_2 = message as List<Any?>
                val pigeon_instanceArg = target as Q_2
                val pigeon_instanceArg_6 = args_2[(0)] as FocusMeteringAction.Builder
                val pigeon_pointArg = args_2[(1)] as MeteringPoint
                val pigeon_modeArg = args_2[(2)] as MeteringMode
                var pigeon_wrapResult_8: List<Any?>
                try {
                    (pigeon_instanceArg_6).addPoint((pigeon_pointArg), (Q_2.b((pigeon_modeArg))))
                    pigeon_wrapResult_8 = n_2.f(null)
                } catch (exception_8: kotlin.Throwable) {
                    pigeon_wrapResult_8 = W3.d_2.q(exception_8)
                }
                result.j(pigeon_wrapResult_8)
            }
            21 -> {
                val args_3 = message as List<Any?>
                val pigeon_instanceArg = target as U_2
                val pigeon_useCaseArg = args_3[(0)] as ImageAnalysis
                val pigeon_rotationArg = args_3[(1)] as Long
                var pigeon_wrapResult_9: List<Any?>
                try {
                    // The Long rotation is narrowed with toInt, so 90 becomes 90, but values
                    // outside Int range wrap around. K runs only when D returns true.
                    if(pigeon_useCaseArg.D((pigeon_rotationArg.toInt())))
                        (pigeon_useCaseArg).K()
                    pigeon_wrapResult_9 = n_2.f(null)
                } catch (exception_9: kotlin.Throwable) {
                    pigeon_wrapResult_9 = W3.d_2.q(exception_9)
                }
                result.j(pigeon_wrapResult_9)
            }
            22 -> {
                val pigeon_instanceArg = target as X_2
                val pigeon_imageArg = (message as List<Any?>)[(0)] as ImageProxy
                var pigeon_wrapResult_10: List<Any?>
                try {
                    // The planes array is turned into a List in the same order, so plane 0 stays
                    // first.
                    pigeon_wrapResult_10 = n_2.f(Arrays.asList(*pigeon_imageArg.planes))
                } catch (exception_10: kotlin.Throwable) {
                    pigeon_wrapResult_10 = W3.d_2.q(exception_10)
                }
                result.j(pigeon_wrapResult_10)
            }
            23 -> {
                val pigeon_instanceArg = target as m1_2
                val recorderArg = (message as List<Any?>)[(0)] as Recorder
                var pigeon_wrapResult_11: List<Any?>
                try {
                    // A failed cast to Z.s_2 is thrown inside try, so it is reported through
                    // W3.d_2.q instead of escaping.
                    val observed = Recorder.l((recorderArg.E)) as Z.s_2
                    pigeon_wrapResult_11 = n_2.f(observed.d().d())
                } catch (exception_11: kotlin.Throwable) {
                    pigeon_wrapResult_11 = W3.d_2.q(exception_11)
                }
                result.j(pigeon_wrapResult_11)
            }
            24 -> {
                val args_4 = message as List<Any?>
                val pigeon_instanceArg: W0_2 = target as p1_2
                val pigeon_cameraIdArg_3 = args_4[(0)] as Long
                val pigeon_sizeArg = args_4[(1)] as Size
                var pigeon_wrapResult_12: List<Any?>
                try {
                    // The Size is wrapped in o1_2 before it is passed with the id.
                    pigeon_instanceArg.a.c.a(pigeon_cameraIdArg_3, o1_2(pigeon_sizeArg))
                    pigeon_wrapResult_12 = n_2.f(null)
                } catch (exception_12: kotlin.Throwable) {
                    pigeon_wrapResult_12 = W3.d_2.q(exception_12)
                }
                result.j(pigeon_wrapResult_12)
            }
            25 -> {
                val pigeon_instanceArg_7 = target as s1_2
                val pigeon_strategyArg = (message as List<Any?>)[(0)] as ResolutionStrategy
                var pigeon_wrapResult_13: List<Any?>
                try {
                    // The reply is the strategy's field a, read directly with no call.
                    pigeon_wrapResult_13 = n_2.f(pigeon_strategyArg.a)
                } catch (exception_13: kotlin.Throwable) {
                    pigeon_wrapResult_13 = W3.d_2.q(exception_13)
                }
                result.j(pigeon_wrapResult_13)
            }
            26 -> {
                val pigeon_instanceArg_8 = target as A1_2
                val pigeon_cameraIdArg_5 = (message as List<Any?>)[(0)] as Long
                var pigeon_wrapResult_14: List<Any?>
                try {
                    (pigeon_instanceArg_8.a as j1_2).c.a(pigeon_cameraIdArg_5, A1_2.a_2(pigeon_instanceArg_8))
                    pigeon_wrapResult_14 = n_2.f(null)
                } catch (exception_14: kotlin.Throwable) {
                    pigeon_wrapResult_14 = W3.d_2.q(exception_14)
                }
                result.j(pigeon_wrapResult_14)
            }
            else -> {
                // Every tag not listed above ends up here, including 0–10 and anything from 27 up,
                // so the target must be an X8.b_2.
                val pigeon_instanceArg_9 = target as X8.b_2
                var pigeon_wrapResult_15: ArrayList<Any?> = ArrayList()
                try {
                    // On success the reply list holds a single element, the path of a's cacheDir.
                    // A failure replaces the whole list with X8.a_2.a.
                    pigeon_wrapResult_15.add(0, pigeon_instanceArg_9.a.cacheDir.path)
                } catch (exception_15: kotlin.Throwable) {
                    pigeon_wrapResult_15 = X8.a_2.a(exception_15)
                }
                result.j(pigeon_wrapResult_15)
            }
        }
    }
    
    /**
     * A null value does nothing. Otherwise value.a goes to r_2.b first, and e() on the
     * FirebaseMessaging target is called after it.
     */
    override fun f(value: Any?) {
    val result : h6.a_2? = value as h6.a_2?
    val messaging = (target as FirebaseMessaging)
    if (result != null) {
        r_2.b(result.a)
        messaging.e()
    }}
    
    /**
     * Builds a Q7.d_2 from five lookups on container. The last lookup uses the target as its key,
     * so the target must be an H7.u_2 and the value found must be an Executor.
     */
    override fun i(container: H7.v_2): Any {
    return Q7.d_2(
        container.a(Context::class.java), 
        container.a(E7.e_2::class.java).c(), 
        container.d(H7.u_2.a(Q7.e_2::class.java)), 
        container.c(b8.f_2::class.java), 
        container.e((target as H7.u_2)) as Executor,
    )}
    
    /**
     * Only tags 5, 6 and 7 do any work here. Any other tag just casts the listener.
     */
    override fun invoke(listener: Any?) {
        when(tag) {
        5 -> {
            val task = listener as w_2.b_2

            // The value passed to d0 is read through k() at the moment invoke runs.
            task.d0((target as V_2).k())}
        6 -> {
            val builder = listener as w_2.b_2

            builder.b0((target as J1.b_2))}
        7 -> {
            val container = listener as P1.b_2

            container.b((target as O1.g_2?))
        }
        else -> {
            listener as P1.b_2
        }
    }}
    
    
    /**
     * Both branches return a String label: tag 2 returns a fixed one, and the other branch returns
     * one that embeds future.toString().
     */
    override fun m(completer: A0.b_2.a_2<Any?>): Any? {
        var compFun: Any?
        when (tag) {
            2 -> {
                compFun = "CaptureCompleteFuture"
                (target as I_2).e = completer
            }
            else ->{
                val executor: L.b_2 = r6.a_2.i()
                val future = (target as o7.d_2<*>)
                // The false flag, the future, the completer and the executor from r6.a_2.i() are
                // all handed to M.i_2.h, and nothing more happens here.
                M.i_2.h((false), (future), completer, executor)
                compFun = "nonCancellationPropagating[" + future.toString() + "]"
            }
        }
        return compFun
    }
    
    /**
     * Set once by a constructor and never reassigned. Its expected type depends on the tag and on
     * which method is called.
     */
    @JvmField
    val target: Any?
    @JvmField
    val tag: Int
}
