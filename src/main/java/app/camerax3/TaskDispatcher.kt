/*
 * Like its sibling dispatcher, bundles several callback roles behind an integer kind that each
 * interface method switches on. The roles are mapping values, naming the device form factor,
 * choosing extractors, building components (including a publisher over a shared version registry)
 * and delivering message-channel replies to a stored callback. The Continuation and Sink roles
 * ignore kind: then always returns -1, and accept shuts down the executor it is given. For kind
 * 25, mapping builds a kind-26 instance internally to convert each track. The companion maps
 * status numbers to codes and messages and offers small arithmetic, string and logging helpers.
 */
package app.camerax3

import media.CameraXFlashMode

import components.ComponentFactory
import components.ComponentKey
import components.ComponentProvider

import common.CaptureRequestOptions
import common.LogUtil
import common.Sink

import bridge.BridgeError

import android.content.Context
import android.content.pm.PackageManager

import com.google.crypto.tink.shaded.protobuf.k_2
import com.google.firebase.concurrent.ExecutorsRegistrar
import com.google.firebase.datatransport.TransportRegistrar

import player.Observer

import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService

import collect.FixedList
import collect.ListTransforms

import extractor.Extractor
import extractor.ExtractorFactory

import analytics.PlaybackListener
import basic.BasicExtractor
import container.ContainerExtractor
import functions.Mapper
import holders.Holder
import markers.ConstructorMarker
import messaging.MessageChannel
import replies.ReplyErrors
import state.SessionState
import tasks.Continuation
import tasks.Task
import text.Parser
import text.TimedPair
import versions.VersionComponent
import versions.VersionEntry
import versions.VersionPublisher
import versions.VersionRegistry

class TaskDispatcher(
    // Selects which of the merged behaviours this instance performs
    @JvmField val kind: Int
) : VersionComponent.Source,
    ExtractorFactory,
    ComponentFactory<Any?>,
    CaptureRequestOptions.Event<Any?>,
    Mapper<Any?, Any?>,
    MessageChannel.Reply<Any?>,
    Continuation<Any?, Any?>,
    Sink<Any?> {

    /**
     * These constructors ignore the marker and event-time arguments and only fix kind, either
     * passing it through or setting 6, 9, 10 or 7.
     */
    constructor(marker: ConstructorMarker?, kind: Int) : this(kind)

    constructor(eventTime: PlaybackListener.EventTime?, value: Int, kind: Int) : this(kind)

    constructor(eventTime: PlaybackListener.EventTime?, position: Long) : this(6)

    constructor(eventTime: PlaybackListener.EventTime?, state: SessionState?) : this(9)

    constructor(eventTime: PlaybackListener.EventTime?, flag: Boolean) : this(10)

    constructor(eventTime: PlaybackListener.EventTime?, flag: Boolean, value: Int) : this(7)

    /** The reply callback that [reply] hands each outcome to. */
    private var callback: ((Result<Unit>) -> Unit)? = null

    /**
     * Only instances built here hold a callback, so only they can receive reply without throwing.
     */
    constructor(callback: (Result<Unit>) -> Unit, kind: Int) : this(kind) {
        this.callback = callback
    }

    /**
     * Ignores the task and returns -1 for every kind.
     */
    override fun then(task: Task<Any?>?) = -1

    /**
     * Requires an ExecutorService. Shutdown stops new submissions and lets work that is already
     * queued finish.
     */
    override fun accept(t: Any?) {
        (t as ExecutorService).shutdown()
    }

    /**
     * Kind 11 wraps a Holder's value in a one-element FixedList, kind 26 reads a
     * CameraXFlashMode's mode, and every other kind returns a TimedPair's first element.
     */
    override fun apply(o: Any?): Any? {
        return when (kind) {
            11 -> FixedList.single((o as Holder).value)
            25 -> {
                // Each track item is mapped through a kind-26 dispatcher, so the items must be
                // CameraXFlashMode instances. The mapped values are then copied into a FixedList.
                val tracks = (o as Observer).trackList()
                val mapper = TaskDispatcher(26)
                FixedList.copyOf(ListTransforms.transform(tracks.items, mapper))
            }
            26 -> (o as CameraXFlashMode).mode
            else -> (o as TimedPair).first
        }
    }

    /**
     * Checks the features in a fixed order and returns the first match, so a device reporting both
     * television and watch is tagged tv. If none matches, the result is an empty string.
     */
    override fun extract(context: Context) =
        if (context.packageManager.hasSystemFeature("android.hardware.type.television"))
            "tv"
        else if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_WATCH))
            "watch"
        else if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE))
            "auto"
        else if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_EMBEDDED))
            "embedded"
        else
            ""

    /**
     * Kind 1 gets a ContainerExtractor with the default parser factory and 16; all other kinds get
     * a BasicExtractor.
     */
    override fun createExtractors(): Array<Extractor> {
        return when (kind) {
            1 -> arrayOf<Extractor>(ContainerExtractor(Parser.Factory.DEFAULT, 16))
            else -> arrayOf<Extractor>(BasicExtractor())
        }
    }

    override fun create(container: ComponentProvider?): Any? {
        return when (kind) {
            // Kind 2 returns the executor from ExecutorsRegistrar.a, and kind 3 passes the
            // container to TransportRegistrar.b. Any other kind builds a VersionPublisher.
            2 -> ExecutorsRegistrar.a.get() as ScheduledExecutorService
            3 -> TransportRegistrar.b(container)
            else -> {
                // Requires a non-null container, and collects every registered VersionEntry.
                val versions = container!!.allOf(ComponentKey.of(VersionEntry::class.java))
                // Lazily creates the shared registry with double-checked locking
                var registry = VersionRegistry.instance
                if (registry == null) {
                    synchronized(VersionRegistry::class.java) {
                        // Reading the instance again inside the lock keeps two threads that both
                        // saw null from each creating a registry.
                        registry = VersionRegistry.instance
                        if (registry == null) {
                            registry = VersionRegistry()
                            VersionRegistry.instance = registry
                        }
                    }
                }
                // Every publisher built here shares the one registry instance.
                VersionPublisher(versions, registry)
            }
        }
    }

    override fun invoke(o: Any?) {
        // Every variant only requires a non-null listener
        o as PlaybackListener
    }

    /**
     * A list of zero or one elements reports success. Anything that is not a list, null included,
     * reports a channel error.
     */
    override fun reply(o: Any?) {
        // Throws NullPointerException if this instance was built without a callback.
        val callback = callback!!
        if (o is List<*>) {
            if (o.size > 1) {
                // Indices 0, 1 and 2 supply the code, the message and the optional details.
                callback(Result.failure<Unit>(BridgeError(o[0] as String, o[1] as String, o[2] as String?)))
            } else {
                callback(Result.success(Unit))
            }
        } else {
            callback(ReplyErrors.failure(
                "channel-error",
                when (kind) {
                    13 -> "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.CameraIntegerRange.pigeon_newInstance'."
                    14 -> "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.CameraSize.pigeon_newInstance'."
                    15 -> "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.DisplayOrientedMeteringPointFactory.pigeon_newInstance'."
                    16 -> "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.FocusMeteringAction.pigeon_newInstance'."
                    else -> "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.FocusMeteringResult.pigeon_newInstance'."
                },
                ""
            ))
        }
    }

    companion object {

        @JvmStatic
        fun resultCode(status: Int): Int {
            return when (status) {
                1 -> 9000
                2 -> 4000
                3 -> 6001
                4 -> 6002
                5 -> 6007
                6 -> 4001
                7 -> 5000
                8 -> 8000
                else -> throw NullPointerException()
            }
        }

        @JvmStatic
        fun resultMessage(pn: Int): String {
            return when (pn) {
                1 -> "处理成功"
                2 -> "系统繁忙，请稍后再试"
                3 -> "用户取消"
                4 -> "网络连接异常"
                5 -> "支付未完成"
                6 -> "参数错误"
                7 -> "重复请求"
                8 -> "支付结果确认中"
                else -> throw NullPointerException()
            }
        }

        @JvmStatic
        fun divideScaleAdd(n: Int, m: Int, s: Int, l: Int): Int {
            // Integer division runs first and truncates, so divideScaleAdd(7, 2, 10, 1) gives
            // 7/2=3, times 10 is 30, plus 1 gives 31. An m of zero throws ArithmeticException.
            return n / m * s + l
        }

        @JvmStatic
        fun appendClass(type: Class<*>?, prefix: String): String {
            // A null type appends as null; otherwise the result of Class.toString is used, for
            // example "class java.lang.String".
            return StringBuilder(prefix).append(type).toString()
        }

        @JvmStatic
        fun appendNumberAndChar(builder: StringBuilder, number: Int, suffix: Char): String {
            // Changes the passed builder and returns its whole content, not just the appended
            // part.
            builder.append(number)
            builder.append(suffix)
            return builder.toString()
        }

        @JvmStatic
        fun logJoined(prefix: String, text: String?, tag: String?) {
            // Joins prefix and text, then writes the result under the tag through LogUtil.
            LogUtil.write(tag, StringBuilder(prefix).append(text).toString())
        }

        @JvmStatic
        fun encodedSizePlus(n: Int, m: Int, s: Int, l: Int): Int {
            // Adds m, s and l to the value that k_2.S returns for n.
            return k_2.S(n) + m + s + l
        }
    }
}
