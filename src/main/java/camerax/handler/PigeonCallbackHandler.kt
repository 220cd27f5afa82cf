package camerax.handler

import analytics.AnalyticsCallback
import android.content.Context
import android.util.Log
import android.view.View
import androidx.fragment.app.g_2
import androidx.work.Data
import androidx.work.WorkInfo
import checks.NullChecks
import codec.CameraInfo
import codec.CodecInfo
import components.LibraryVersion
import extractor.ContainerReader
import extractor.OutputSink
import extractor.ReaderFactory
import flutter.ChannelError
import formats.FormatReader
import functions.Mapper
import hosts.Host
import insets.WindowInsetsHolder
import insets.WindowInsetsListener
import listeners.ListenerWrapper
import media.CaptureRequestOptions
import media.Platform
import messaging.ReplyCallback
import messaging.ResultCallback
import metadata.FrameDecoder
import results.Results
import source.LoadData
import source.LoadInfo
import workspec.WorkRecord
import java.io.IOException
import java.util.HashSet
import java.util.UUID

/**
 * Implements many single-method callback interfaces in one class. Only invoke and reply read kind;
 * every other override behaves the same whatever kind was chosen at construction.
 */
class PigeonCallbackHandler(@JvmField val kind: Int) : WindowInsetsListener,
    FrameDecoder.FramePredicate,
    ReplyCallback,
    Host.Callback,
    ResultCallback,
    Mapper,
    CaptureRequestOptions.Event,
    ReaderFactory,
    LibraryVersion.VersionExtractor,
    CameraInfo.ScoreProvider {

    /**
     * Ignores all three arguments and fixes kind at 9.
     */
    constructor(unused: Int, time: Long, eventTime: AnalyticsCallback.EventTime?) : this(9)

    /**
     * Ignores its arguments and fixes kind at 12.
     */
    constructor(eventTime: AnalyticsCallback.EventTime?, loadInfo: LoadInfo?, loadData: LoadData?) : this(12)

    /**
     * Keeps only kind. The event time and value are dropped, so later calls cannot see them.
     */
    constructor(eventTime: AnalyticsCallback.EventTime?, value: Any?, kind: Int) : this(kind)

    /**
     * Keeps only kind and drops value. It is the same as the primary constructor with an extra
     * argument.
     */
    constructor(value: Any?, kind: Int) : this(kind)

    /**
     * Ranks a codec by its name prefix. For example, "c2.android.aac.decoder" scores 1 and
     * "OMX.MTK.AUDIO.DECODER.RAW" scores -1 only while Platform.sdkInt is below 26 (at 26 it
     * scores 0). The argument must be a CodecInfo, or the cast throws ClassCastException.
     */
    override fun getScore(o: Any?): Int
        = ((o as CodecInfo).name.let { name ->
          if (name.startsWith("OMX.google") || name.startsWith("c2.android")) {
              1
          } else if (Platform.sdkInt < 26 && name == "OMX.MTK.AUDIO.DECODER.RAW") {
              -1
          } else {
              0
          }
      })

    /**
     * Rethrows the given error unchanged. Anything that is not an IOException fails the cast
     * instead, and so does null.
     */
    override fun accept(error: Any?) {
        throw error as IOException
    }

    /**
     * Converts each stored record into a WorkInfo in list order, and a null list yields null. Only
     * the first progress entry is used, with Data.EMPTY standing in when the progress list is
     * empty. The id string must parse as a UUID, or UUID.fromString throws.
     */
    override fun apply(value: Any?): Any?
        = (value as List<WorkRecord.InfoRecord>?)?.map { record ->
            WorkInfo(
                UUID.fromString(record.id),
                record.state,
                HashSet(record.tags),
                record.outputData,
                record.progress.getOrElse(0) { Data.EMPTY },
                record.runAttemptCount,
                record.generation,
                record.constraints,
                record.initialDelay,
                if (record.intervalDuration != 0L) {
                    // A nonzero interval marks the work as periodic. For example, interval 900000
                    // with flex 300000 gives PeriodicityInfo(900000, 300000), while interval 0
                    // leaves the periodicity null.
                    WorkInfo.PeriodicityInfo(
                        record.intervalDuration,
                        record.flexDuration
                    )
                } else {
                    null
                },
                if (record.state == WorkInfo.State.ENQUEUED) {
                    // Inside this branch the state is already ENQUEUED, so the first argument
                    // reduces to runAttemptCount > 0. The periodic flag is derived from the same
                    // nonzero-interval test used for the periodicity.
                    WorkRecord.Schedule.nextRunTime(
                        record.state == WorkInfo.State.ENQUEUED && record.runAttemptCount > 0,
                        record.runAttemptCount,
                        record.backoffPolicy,
                        record.backoffDelayDuration,
                        record.lastEnqueueTime,
                        record.periodCount,
                        record.intervalDuration != 0L,
                        record.initialDelay,
                        record.flexDuration,
                        record.intervalDuration,
                        record.nextScheduleTimeOverride,
                    )
                } else {
                    // For any state other than ENQUEUED, Long.MAX_VALUE is reported as the next
                    // run time.
                    Long.MAX_VALUE
                },
                record.stopReason,
            )
        }

    override fun extract(context: Context): String {
        // Returns the target SDK as decimal text, for example 34 becomes "34". It falls back to an
        // empty string when applicationInfo is null.
        return context.applicationInfo?.targetSdkVersion?.toString() ?: ""
    }

    // Accepts COMM and MLLT frames (COM and MLL for major version 2).
    override fun evaluate(majorVersion: Int, id0: Int, id1: Int, id2: Int, id3: Int): Boolean
        = (id0 == 67 && id1 == 79 && id2 == 77 && (id3 == 77 || majorVersion == 2)) || (id0
        == 77 && id1 == 76 && id2 == 76 && (id3 == 84 || majorVersion == 2))

    override fun createReaders(): Array<ContainerReader> {
        // Builds a new single-reader array on each call, so callers never share a FormatReader
        // instance.
        return arrayOf<ContainerReader>(FormatReader())
    }

    override fun onApplyWindowInsets(view: View, windowInsets: WindowInsetsHolder): WindowInsetsHolder {
            // Reads the insets for type mask 135 as passed, without further combination.
            val systemBars = windowInsets.impl.getInsets(135)
            // Logs all four edges at debug level under a fixed tag before they are applied.
            Log.d("TodoListConfigure", "应用WindowInsets - top: ${systemBars.top}, bottom: ${systemBars.bottom}, left: ${systemBars.left}, right: ${systemBars.right}")
        
        // Replaces any padding the view already had with the inset values, so padding set earlier
        // in a layout is lost.
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
        // Returns the insets unconsumed, so views further down still receive them.
        return windowInsets
    }

    override fun invoke(listener: Any?) {
        // Each branch, including else, only casts the listener to AnalyticsCallback. The outcome
        // is therefore the same for every kind, and a listener of another type raises
        // ClassCastException.
        when (kind) {
        8 -> {
            listener as AnalyticsCallback
        }
        9 -> {
            listener as AnalyticsCallback
        }
        10 -> {
            listener as AnalyticsCallback
        }
        11 -> {
            listener as AnalyticsCallback
        }
        else -> {
            listener as AnalyticsCallback
        }
        }
    }
    

    // Turns a pigeon_newInstance reply into a failure for the channel selected by kind.
    override fun reply(p0: Any?){

        // The kind value only picks which channel name appears in the connection-error message.
        // Kinds 18 to 24 are named, and any other kind uses the VideoRecordEventStart text.
        when (kind) {
            18 -> {
                val response = p0
                // A List reply is read as an error envelope of code, message and details. A list
                // with one element or none produces no failure at all.
                if (response is List<*>) {
                    if (response.size > 1) {
                        // The code and message must be Strings, or the cast throws. Details may be
                        // null.
                        val code: String = response[0] as String
                        val message: String = response[1] as String
                        val details: String? = response[2] as String?
                        sendChannelError(
                            code,
                            message,
                            details
                        )
                    }
                } else {
                    // Any non-list reply, null included, is reported as "channel-error" with empty
                    // details.
                    sendChannelError(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.AspectRatioStrategy.pigeon_newInstance'.",
                        ""
                    )
                }
            }
            // Handled exactly like kind 18, but names the Camera2CameraControl channel.
            19 -> {
                val response = p0
                if (response is List<*>) {
                    if (response.size > 1) {
                        val code: String = response[0] as String
                        val message: String = response[1] as String
                        val details: String? = response[2] as String?
                        sendChannelError(
                            code,
                            message,
                            details
                        )
                    }
                } else {
                    sendChannelError(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.Camera2CameraControl.pigeon_newInstance'.",
                        ""
                    )
                }
            }
            // Handled like kind 18, but names the CameraCharacteristics channel.
            20 -> {
                val response = p0
                if (response is List<*>) {
                    if (response.size > 1) {
                        val code: String = response[0] as String
                        val message: String = response[1] as String
                        val details: String? = response[2] as String?
                        sendChannelError(
                            code,
                            message,
                            details
                        )
                    }
                } else {
                    sendChannelError(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.CameraCharacteristics.pigeon_newInstance'.",
                        ""
                    )
                }
            }
            // Handled like kind 18, but names the CaptureRequestKey channel.
            21 -> {
                val response = p0
                if (response is List<*>) {
                    if (response.size > 1) {
                        val code: String = response[0] as String
                        val message: String = response[1] as String
                        val details: String? = response[2] as String?
                        sendChannelError(
                            code,
                            message,
                            details
                        )
                    }
                } else {
                    sendChannelError(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.CaptureRequestKey.pigeon_newInstance'.",
                        ""
                    )
                }
            }
            // Handled like kind 18, but names the ImageCapture channel.
            22 -> {
                val response = p0
                if (response is List<*>) {
                    if (response.size > 1) {
                        val code: String = response[0] as String
                        val message: String = response[1] as String
                        val details: String? = response[2] as String?
                        sendChannelError(
                            code,
                            message,
                            details
                        )
                    }
                } else {
                    sendChannelError(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.ImageCapture.pigeon_newInstance'.",
                        ""
                    )
                }
            }
            // Handled like kind 18, but names the Preview channel.
            23 -> {
                val response = p0
                if (response is List<*>) {
                    if (response.size > 1) {
                        val code: String = response[0] as String
                        val message: String = response[1] as String
                        val details: String? = response[2] as String?
                        sendChannelError(
                            code,
                            message,
                            details
                        )
                    }
                } else {
                    sendChannelError(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.Preview.pigeon_newInstance'.",
                        ""
                    )
                }
            }
            // Handled like kind 18, but names the ResolutionInfo channel.
            24 -> {
                val response = p0
                if (response is List<*>) {
                    if (response.size > 1) {
                        val code: String = response[0] as String
                        val message: String = response[1] as String
                        val details: String? = response[2] as String?
                        sendChannelError(
                            code,
                            message,
                            details
                        )
                    }
                } else {
                    sendChannelError(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.ResolutionInfo.pigeon_newInstance'.",
                        ""
                    )
                }
            }
            else -> {
                // Reached for every kind not listed above, including kinds 9 and 12 set by the
                // secondary constructors.
                val response = p0
                if (response is List<*>) {
                    if (response.size > 1) {
                        val code: String = response[0] as String
                        val message: String = response[1] as String
                        val details: String? = response[2] as String?
                        sendChannelError(
                            code,
                            message,
                            details
                        )
                    }
                } else {
                    sendChannelError(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.VideoRecordEventStart.pigeon_newInstance'.",
                        ""
                    )
                }
            }
        }
    }

    companion object{
        /**
         * Maps 3 and 4 to true and 1 and 2 to false. Any other value, such as 0 or 5, throws
         * NullPointerException rather than returning.
         */
        @JvmStatic
        fun isSpecialMode(value: Int): Boolean  {
            return when (value) {
                1 -> false
                2 -> false
                3 -> true
                4 -> true
                else -> throw NullPointerException()
            }
        }

        /**
         * Appends cameraId through its string form, so prefix "a", an id printing as "b" and
         * identifier "c" give "abc".
         */
        @JvmStatic
        fun concatWithObject(prefix: String, cameraId: g_2, identifier: String): String = StringBuilder(prefix)
            .append(cameraId)
            .append(identifier).toString()

        /**
         * Returns the builder rather than a String, so callers can keep appending before calling
         * toString.
         */
        @JvmStatic
        fun startBuilder(text: String): StringBuilder = StringBuilder().append(text)

        /**
         * Appends the five parts in argument order with no separators. For example, "x", "1", "y",
         * "2", "z" gives "x1y2z", still as an open builder.
         */
        @JvmStatic
        fun concatFive(text: String, cameraId: String, identifier: String, messageCode: String, message: String): StringBuilder {
            return StringBuilder(text)
                .append(cameraId)
                .append(identifier)
                .append(messageCode)
                .append(message)
        }

        @JvmStatic
        fun throwIfNullArg(flag: Int, name: String) {
            if (flag == 0) {
                // The message comes from NullChecks.parameterMessage for the given name. The
                // exception is then passed to sanitizeStackTrace together with the NullChecks
                // class name before it is thrown.
                val error = NullPointerException(NullChecks.parameterMessage(name))
                NullChecks.sanitizeStackTrace(error, NullChecks::class.java.name)
                throw error
            }
        }

        @JvmStatic
        fun attachListener(listener: ListenerWrapper.Listener, channel: OutputSink) {
            channel.attach(ListenerWrapper(listener))
        }

        @JvmStatic
        fun sendChannelError(code: String, message: String?, classType: String?) {
            Results.failure(
                ChannelError(
                    code,
                    message,
                    classType
                )
            )
        }
    }
}
