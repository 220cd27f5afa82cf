/*
 * Packs several unrelated callback roles into one class, and its integer kind picks the branch
 * that each interface method takes. The roles are mapping a value, choosing media extractors,
 * building a component from a provider, reading the installer package, and turning a
 * message-channel reply into a Result for a stored callback. Constructors only fix kind and, for
 * replies, the callback, and no field changes after construction. The companion holds small
 * helpers that join a prefix with a value for strings and logs.
 */
package app.camerax3

import media.TrackFormat

import components.ComponentFactory
import components.ComponentProvider

import common.CaptureRequestOptions
import common.TimeOffset

import transport.FrameExtractor
import transport.ReaderFactory
import transport.TransportExtractor

import ui.ControlView
import ui.ViewProvider

import android.content.Context
import android.util.Log

import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.FirebaseCommonRegistrar
import com.google.firebase.concurrent.ExecutorsRegistrar
import com.google.firebase.datatransport.TransportRegistrar
import com.qonversion.android.sdk.internal.logger.Logger

import java.util.HashMap
import java.util.concurrent.ScheduledExecutorService

import collect.ArrayFixedList
import collect.FixedList

import extractor.Extractor
import extractor.ExtractorFactory

import analytics.PlaybackListener
import bridge.BridgeError
import callbacks.Action
import camera.ProcessCameraProvider
import functions.Mapper
import markers.ConstructorMarker
import messaging.MessageChannel
import replies.ReplyErrors
import stream.StreamExtractor
import text.Parser
import text.TimedPair
import versions.VersionComponent

class ChannelDispatcher(
    // Selects which of the merged behaviours this instance performs
    @JvmField val kind: Int
) : VersionComponent.Source,
    ExtractorFactory,
    ComponentFactory<Any?>,
    CaptureRequestOptions.Event<Any?>,
    MessageChannel.Reply<Any?>,
    ControlView.Listener,
    ViewProvider,
    Action,
    TextInputLayout.e_2,
    Mapper<Any?, Any?> {

    /**
     * The marker is ignored; only kind is kept.
     */
    constructor(marker: ConstructorMarker?, kind: Int) : this(kind)

    /** The reply callback that [reply] hands each outcome to. */
    private var callback: ((Result<Unit>) -> Unit)? = null

    /**
     * Only instances built with this constructor have a callback, so only they can receive reply
     * without throwing.
     */
    constructor(callback: (Result<Unit>) -> Unit, kind: Int) : this(kind) {
        this.callback = callback
    }

    /**
     * Every event-time constructor discards its arguments and only fixes kind: this one sets 7,
     * the others set 5 or 6 or pass kind through.
     */
    constructor(eventTime: PlaybackListener.EventTime?, first: Int, second: Int, flag: Boolean) : this(7)

    constructor(eventTime: PlaybackListener.EventTime?, format: TrackFormat?, value: Int) : this(5)

    constructor(eventTime: PlaybackListener.EventTime?, value: Any?, kind: Int) : this(kind)

    constructor(eventTime: PlaybackListener.EventTime?, first: Any?, second: Any?, kind: Int) : this(kind)

    constructor(eventTime: PlaybackListener.EventTime?, flag: Boolean) : this(6)

    /**
     * For kind 22 the Void? cast lets only null through, and the result is always
     * ProcessCameraProvider.DEFAULT. Every other kind needs a TimedPair and returns its second
     * element; any other input throws ClassCastException.
     */
    override fun apply(o: Any?): Any? {
        return when (kind) {
            22 -> {
                o as Void?
                ProcessCameraProvider.DEFAULT
            }
            else -> (o as TimedPair).second
        }
    }

    /**
     * Looks up the installer of this app's own package. When the package manager reports none, the
     * result is an empty string; otherwise it is what FirebaseCommonRegistrar.a returns for that
     * name.
     */
    override fun extract(context: Context): String {
        return context.packageManager.getInstallerPackageName(context.packageName).let {
            if (it != null) FirebaseCommonRegistrar.a(it) else ""
        }
    }

    /**
     * Each call builds new extractors: kind 1 gets a StreamExtractor, kind 13 a FrameExtractor,
     * and any other kind a single TransportExtractor.
     */
    override fun createExtractors(): Array<Extractor> {
        return when (kind) {
            1 -> arrayOf<Extractor>(StreamExtractor())
            13 -> arrayOf<Extractor>(FrameExtractor())
            else -> {
                // The fallback wires the default parser factory, a zero time offset and a reader
                // factory over the empty fixed list into the TransportExtractor.
                val factory = Parser.Factory.DEFAULT
                val offset = TimeOffset(0L)
                val cursor = FixedList.EMPTY_CURSOR
                val empty = ArrayFixedList.EMPTY
                val readerFactory = ReaderFactory(0, empty)
                arrayOf<Extractor>(TransportExtractor(1, 1, factory, offset, readerFactory))
            }
        }
    }

    /**
     * Kind 2 ignores the container and casts the value from ExecutorsRegistrar.c to
     * ScheduledExecutorService. Any other kind passes the container to TransportRegistrar.a.
     */
    override fun create(container: ComponentProvider?): Any? {
        return when (kind) {
            2 -> ExecutorsRegistrar.c.get() as ScheduledExecutorService
            else -> TransportRegistrar.a(container)
        }
    }

    override fun invoke(o: Any?) {
        // Every variant only requires a non-null listener
        o as PlaybackListener
    }

    override fun reply(o: Any?) {
        // A list of zero or one elements reports success; anything else, null included, reports
        // a channel error.
        val callback = callback!!
        if (o is List<*>) {
            if (o.size > 1) {
                // A longer list is read as code, message and optional details at indices 0, 1 and
                // 2 of a BridgeError.
                callback(Result.failure<Unit>(BridgeError(o[0] as String, o[1] as String, o[2] as String?)))
            } else {
                callback(Result.success(Unit))
            }
        } else {
            callback(ReplyErrors.failure(
                "channel-error",
                when (kind) {
                    15 -> "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.CameraCharacteristicsKey.pigeon_newInstance'."
                    16 -> "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.FocusMeteringActionBuilder.pigeon_newInstance'."
                    17 -> "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.ImageAnalysis.pigeon_newInstance'."
                    18 -> "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.Recorder.pigeon_newInstance'."
                    else -> "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.VideoOutput.pigeon_newInstance'."
                },
                ""
            ))
        }
    }

    companion object {

        @JvmStatic
        fun appendNumber(number: Long, prefix: String): String {
            // For example, appendNumber(42, "id=") returns "id=42".
            return StringBuilder(prefix).append(number).toString()
        }

        @JvmStatic
        fun putPair(first: Int, map: HashMap<String?, Int?>, firstKey: String?, second: Int, secondKey: String?) {
            // The two puts run in order, so if both keys are equal the second value wins.
            map[firstKey] = first
            map[secondKey] = second
        }

        @JvmStatic
        fun logError(error: Exception?, prefix: String, tag: String?) {
            // A null error is appended as the text null.
            Log.e(tag, StringBuilder(prefix).append(error).toString())
        }

        @JvmStatic
        fun logSdkError(error: Exception, builder: StringBuilder, tag: String?) {
            // Changes the caller's builder by appending the message before the whole content is
            // logged.
            builder.append(error.message)
            com.tencent.mm.opensdk.utils.Log.e(tag, builder.toString())
        }

        @JvmStatic
        fun debugJoined(prefix: String, text: String?, logger: Logger) {
            // Logs at debug level through the given logger; a null text appears as null.
            logger.debug(StringBuilder(prefix).append(text).toString())
        }

        @JvmStatic
        fun appendAll(builder: StringBuilder, number: Int, first: String?, second: String?, third: String?) {
            // Appends in argument order with no separators, so 3, "a", "b", "c" gives "3abc"; null
            // strings append as null.
            builder.append(number)
            builder.append(first)
            builder.append(second)
            builder.append(third)
        }
    }
}
