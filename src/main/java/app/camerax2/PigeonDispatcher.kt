/*
 * Implements many callback and message-handler interfaces in one class, whose behaviour depends on
 * the stored target object and the integer kind. Each callback casts target to the type it
 * expects, so an instance works only for the interfaces its target fits. The message handler
 * switches on kind. Most branches decode a positional argument list, build or query a camera
 * object, then register the result under an instance id or return it, replying with a one-element
 * list or a wrapped error. The other callbacks score codecs, store subtitle samples, pass caption
 * data on, hand over captured images, fire player events, complete pending writes and shut down a
 * locked camera registry.
 */
package app.camerax2

import cameraxplugin.AspectRatioFallbackOption
import cameraxplugin.AspectRatioOption
import cameraxplugin.AspectRatioStrategyApi
import cameraxplugin.AspectRatioStrategyProxy
import cameraxplugin.Camera2ControlApi
import cameraxplugin.Camera2ControlProxy
import cameraxplugin.CameraControlApi
import cameraxplugin.CameraControlProxy
import cameraxplugin.CameraInfoProxy
import cameraxplugin.CameraProviderProxy
import cameraxplugin.CameraSelectorProxy
import cameraxplugin.FallbackStrategyApi
import cameraxplugin.FallbackStrategyProxy
import cameraxplugin.FlashModeOption
import cameraxplugin.FocusActionProxy
import cameraxplugin.FutureReplyCallback
import cameraxplugin.HardwareLevelKeyApi
import cameraxplugin.HardwareLevelKeyProxy
import cameraxplugin.ImageAnalysisApi
import cameraxplugin.ImageAnalysisProxy
import cameraxplugin.ImageCaptureApi
import cameraxplugin.ImageCaptureProxy
import cameraxplugin.LiveDataKind
import cameraxplugin.LiveDataProxy
import cameraxplugin.MeteringPointProxy
import cameraxplugin.OrientationManager
import cameraxplugin.OrientationManagerProxy
import cameraxplugin.PigeonError
import cameraxplugin.ProxyRegistrar
import cameraxplugin.QualitySelectorApi
import cameraxplugin.QualitySelectorProxy
import cameraxplugin.ReplyForwarder
import cameraxplugin.ResultBox
import cameraxplugin.VideoCaptureProxy
import cameraxplugin.VideoQualityOption

import android.content.Context
import android.graphics.PointF
import android.hardware.camera2.CameraCharacteristics

import androidx.camera.core.ImageProxy
import androidx.lifecycle.LiveData

import assets.AssetLookup
import assets.AssetMessages
import callbacks.CallbackBox
import camera2impl.Camera2ControlImpl
import cameracore.AnalysisConfig
import cameracore.CaptureOptions
import cameracore.FrozenOptions
import cameracore.ImageOutputOptions
import cameracore.ImageSource
import cameracore.InternalCamera
import cameracore.InternalControl
import camerafutures.ImmediateFutures
import cameralifecycle.LifecycleCameraProvider
import cea.CeaParser
import checks.Checks
import concurrent.FutureBridge
import contextcompat.ContextHelper
import executors.DirectExecutors
import extraction.SeiTracks
import flutterloader.AssetKeyLoader
import imagecapture.CaptureFailure
import imagecapture.PictureTaker
import listenable.FutureCallbacks
import listenable.PendingFuture
import listeners.ListenerList
import media.MediaDetails
import media.PlayerEvents
import media.TrackFormat
import mediacodec.CodecInfo
import mediacodec.CodecSelector
import mediautil.ParsableBytes
import mediautil.ReorderQueue
import mediautil.Sink
import messaging.MessageChannel
import messaging.Reply
import orientation.OrientationNames
import pathprovider.PathMessages
import pathprovider.PathProviderImpl
import pigeon.PigeonUtils
import playback.PlaybackState
import resolution.RatioStrategy
import resolution.ResolutionChoice
import resolvers.RegistryResolvers
import sharedprefs.PrefsApiImpl
import sharedprefs.PrefsMessages
import sqlite.OpenHelper
import sqliteframework.FrameworkHelper
import subtitles.CueSerializer
import subtitles.SubtitleSampler
import subtitles.TimedCues
import sync.PendingWrites
import tasks.CompletionListener
import tasks.PendingTask
import video.FallbackStrategy
import video.FixedQuality
import video.QualitySelection
import video.RecordQuality
import video.RuleFallback
import video.VideoCaptureUseCase

import java.io.File
import java.util.ArrayList

/**
 * One object behind many callback interfaces; [kind] picks the behaviour where an
 * interface is served for several purposes.
 */
class PigeonDispatcher(@JvmField val target: Any?, @JvmField val kind: Int) :
    FutureBridge.Attacher,
    OpenHelper.HelperFactory,
    ImageSource.Listener,
    Sink,
    ReorderQueue.Output,
    ListenerList.Event,
    MessageChannel.Handler,
    MessageChannel.ReplyListener,
    CodecSelector.ScoreProvider,
    CompletionListener {
    /**
     * Scores a codec against the TrackFormat target: 1 when the codec's mime type equals the
     * track's sample mime type, or the alternative mime type CodecSelector gives for that format,
     * and the codec reports the format supported; otherwise 0.
     */
    override fun matches(candidate: Any?): Int {
        val codecInfo = candidate as CodecInfo
        val format = target as TrackFormat
        val sampleMimeType = format.sampleMimeType
        val mimeType = codecInfo.mimeType
        // The parentheses group both mime comparisons, so the support check applies whichever mime
        // type matched.
        return if ((mimeType == sampleMimeType || mimeType == CodecSelector.alternativeMimeType(format)) &&
            codecInfo.isFormatSupported(format, false)
        ) 1 else 0
    }

    /**
     * Every cue group is encoded with its duration and appended to the sampler's sample list
     * before the output decision, so skipped samples are still kept.
     */
    override fun accept(cueGroup: Any?) {
        val cues = cueGroup as TimedCues
        val sampler = target as SubtitleSampler
        val sample = SubtitleSampler.Sample(cues.startTimeUs, CueSerializer.encode(cues.cues, cues.durationUs))
        sampler.samples.add(sample)
        val seekTimeUs = sampler.seekTimeUs
        // With seekTimeUs equal to this sentinel every sample is output. Otherwise only samples
        // starting at or after seekTimeUs, or still showing there, are output.
        if (seekTimeUs == -9223372036854775807L || cues.startTimeUs >= seekTimeUs ||
            cues.startTimeUs + cues.durationUs > seekTimeUs) {
            // Example: with seekTimeUs 5000, a cue starting at 4000 and lasting 2000 ends at 6000,
            // which is past 5000, so it is output. The same cue lasting 1000 ends exactly at 5000
            // and is only stored.
            sampler.output(sample)
        }
    }

    /**
     * Builds a FrameworkHelper for the Context target from the configuration's name and callback,
     * plus two fixed true arguments.
     */
    override fun createOpenHelper(configuration: OpenHelper.HelperConfig): OpenHelper {
        val context = target as Context
        val callback = configuration.callback
        val name = configuration.name
        // Null and empty names are both rejected before any helper is created.
        if (name == null || name.length == 0) {
            throw IllegalArgumentException(
                "Must set a non-null database name to a configuration that uses the no backup directory."
            )
        }
        return FrameworkHelper(
            context,
            name,
            callback,
            true,
            true
        )
    }

    /**
     * Passes each timed payload to CeaParser together with all outputs of the SeiTracks target. No
     * parsing happens in this method.
     */
    override fun deliverEvent(presentationTimeUs: Long, data: ParsableBytes) {
        CeaParser.consume(presentationTimeUs, data, (target as SeiTracks).outputs)
    }

    /**
     * Kinds 9 through 22, 24, 26 and 28 have their own branches. Any other kind, including 23, 25
     * and 27, falls to the asset-key lookup. In most branches the message casts happen before the
     * try, so a malformed message throws out of this method instead of producing an error reply.
     */
    override fun handleMessage(message: Any?, reply: Reply) {
        when (kind) {
            // Kind 9 registers a RatioStrategy built from two enum ordinals.
            9 -> {
                val api: AspectRatioStrategyApi = target as AspectRatioStrategyProxy
                val list = message as List<*>
                val instanceId = list[0] as Long
                val ratio = list[1] as AspectRatioOption
                val fallbackRule = list[2] as AspectRatioFallbackOption
                val wrapped: List<Any?>
                try {
                    val instanceManager = api.registrar.instanceManager
                    // Ordinal mapping as traced: 0 gives 1, 1 gives 0, 2 gives -1, and any later
                    // ordinal gives -2. For example, the third AspectRatioOption constant yields
                    // -1.
                    val preferredRatio = when (ratio.ordinal) {
                        0 -> 1
                        1 -> 0
                        2 -> -1
                        else -> -2
                    }
                    // Fallback mapping: ordinal 0 gives 1, 1 gives 0, and every other ordinal
                    // gives -1.
                    val fallback = when (fallbackRule.ordinal) {
                        0 -> 1
                        1 -> 0
                        else -> -1
                    }
                    instanceManager.addInstance(instanceId, RatioStrategy(preferredRatio, fallback))
                    // A one-element list holding null signals success with no value. The send sits
                    // outside the try, so an exception from reply.send itself is not turned into
                    // an error reply.
                    wrapped = listOf(null)
                } catch (throwable: Throwable) {
                    reply.send(PigeonUtils.wrapError(throwable))
                    return
                }
                reply.send(wrapped)
                return
            }

            // Kind 10 unwraps the Camera2 control of a CameraController. The controller must be an
            // InternalControl, and its implementation must be a Camera2ControlImpl.
            10 -> {
                val api: Camera2ControlApi = target as Camera2ControlProxy
                val list = message as List<*>
                val instanceId = list[0] as Long
                val control = list[1] as CameraController
                val wrapped: List<Any?>
                try {
                    val instanceManager = api.registrar.instanceManager
                    val implementation = (control as InternalControl).implementation()
                    // A failed requirement throws inside the try, so the caller gets an error
                    // reply and nothing is registered.
                    Checks.requireArgument(
                        "CameraControl doesn't contain Camera2 implementation.",
                        implementation is Camera2ControlImpl
                    )
                    instanceManager.addInstance(instanceId, (implementation as Camera2ControlImpl).camera2Control)
                    wrapped = listOf(null)
                } catch (throwable: Throwable) {
                    reply.send(PigeonUtils.wrapError(throwable))
                    return
                }
                reply.send(wrapped)
                return
            }

            // Kind 11 registers the CameraCharacteristics key object for the supported hardware
            // level, not a value read from any camera.
            11 -> {
                val api: HardwareLevelKeyApi = target as HardwareLevelKeyProxy
                val instanceId = (message as List<*>)[0] as Long
                val wrapped: List<Any?>
                try {
                    api.registrar.instanceManager.addInstance(
                        instanceId,
                        CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL
                    )
                    wrapped = listOf(null)
                } catch (throwable: Throwable) {
                    reply.send(PigeonUtils.wrapError(throwable))
                    return
                }
                reply.send(wrapped)
                return
            }

            // Kind 12 is the only asynchronous branch. No reply is sent here; FutureReplyCallback,
            // through the ReplyForwarder, answers once the exposure future completes.
            12 -> {
                val list = message as List<*>
                val control = list[0] as CameraController
                val index = list[1] as Long
                val forwarder = ReplyForwarder(reply, 1)
                val api: CameraControlApi = target as CameraControlProxy
                // There is no try here, so an exception from setExposureIndex leaves this method
                // without any reply. toInt keeps only the low 32 bits: an index of 4294967297
                // becomes 1.
                val future = control.setExposureIndex(index.toInt())
                val futureCallback = FutureReplyCallback(forwarder)
                val executor = ContextHelper.mainExecutor(api.registrar.context)
                // The completion listener runs on the main executor of the registrar's context.
                future.addListener(FutureCallbacks.Listener(future, futureCallback), executor)
                return
            }

            // Kind 13 returns the camera's zoom LiveData, wrapped and tagged with the ZOOM_STATE
            // kind.
            13 -> {
                val proxy = target as CameraInfoProxy
                val cameraInfo = (message as List<*>)[0] as CameraDetails
                val wrapped: List<Any?>
                try {
                    val zoomState: LiveData<ZoomInfo> = cameraInfo.zoomState()
                    val dataKind = LiveDataKind.ZOOM_STATE
                    wrapped = listOf(LiveDataProxy.Wrapper(zoomState, dataKind))
                } catch (throwable: Throwable) {
                    reply.send(PigeonUtils.wrapError(throwable))
                    return
                }
                reply.send(wrapped)
                return
            }

            // Kind 14 returns whatever the selector's filter keeps from the given camera infos.
            // The list cast is unchecked, so element types are not verified at this point.
            14 -> {
                val proxy = target as CameraSelectorProxy
                val list = message as List<*>
                val selector = list[0] as CameraChooser
                val cameraInfos = list[1] as List<CameraDetails>
                val wrapped: List<Any?>
                try {
                    wrapped = listOf(selector.filter(cameraInfos))
                } catch (throwable: Throwable) {
                    reply.send(PigeonUtils.wrapError(throwable))
                    return
                }
                reply.send(wrapped)
                return
            }

            // Kind 15 returns the manager's current UI orientation, converted by
            // OrientationNames.describe.
            15 -> {
                val proxy = target as OrientationManagerProxy
                val manager = (message as List<*>)[0] as OrientationManager
                val wrapped: List<Any?>
                try {
                    wrapped = listOf(OrientationNames.describe(manager.uiOrientation()))
                } catch (throwable: Throwable) {
                    reply.send(PigeonUtils.wrapError(throwable))
                    return
                }
                reply.send(wrapped)
                return
            }

            // Kind 16 converts the quality option with FallbackStrategyProxy.toQuality and
            // registers a RuleFallback with it and the fixed second argument 4.
            16 -> {
                val api: FallbackStrategyApi = target as FallbackStrategyProxy
                val list = message as List<*>
                val instanceId = list[0] as Long
                val option = list[1] as VideoQualityOption
                val wrapped: List<Any?>
                try {
                    val instanceManager = api.registrar.instanceManager
                    val quality: FixedQuality = FallbackStrategyProxy.toQuality(option)
                    val defaultFallback = FallbackStrategy.NONE
                    instanceManager.addInstance(instanceId, RuleFallback(quality, 4))
                    wrapped = listOf(null)
                } catch (throwable: Throwable) {
                    reply.send(PigeonUtils.wrapError(throwable))
                    return
                }
                reply.send(wrapped)
                return
            }

            // Kind 17 builds a FocusAction from a builder received as the argument. Constructor
            // exceptions become error replies.
            17 -> {
                val proxy = target as FocusActionProxy
                val builder = (message as List<*>)[0] as FocusAction.Builder
                val wrapped: List<Any?>
                try {
                    wrapped = listOf(FocusAction(builder))
                } catch (throwable: Throwable) {
                    reply.send(PigeonUtils.wrapError(throwable))
                    return
                }
                reply.send(wrapped)
                return
            }

            // Kind 18 builds an image-capture use case. Each of the three settings is optional; a
            // null leaves that option out of the builder's options.
            18 -> {
                val api: ImageCaptureApi = target as ImageCaptureProxy
                val list = message as List<*>
                val instanceId = list[0] as Long
                val resolutionChoice = list[1] as ResolutionChoice?
                val targetRotation = list[2] as Long?
                val flashMode = list[3] as FlashModeOption?
                val wrapped: List<Any?>
                try {
                    // The registrar is cast to ProxyRegistrar inside the try, so a registrar of
                    // another type yields an error reply rather than a crash.
                    val instanceManager = (api.registrar as ProxyRegistrar).instanceManager
                    val builder = ImageCaptureUseCase.Builder()
                    val options = builder.options
                    if (targetRotation != null) {
                        val rotation = targetRotation.toInt()
                        options.insertOption(ImageOutputOptions.TARGET_ROTATION, rotation)
                    }
                    if (flashMode != null) {
                        // Flash ordinal mapping: 0 stores 0, 1 stores 2, and 2 stores 1. For
                        // example, the second FlashModeOption constant stores 2. Any other ordinal
                        // inserts nothing.
                        when (flashMode.ordinal) {
                            0 -> options.insertOption(CaptureOptions.FLASH_MODE, 0)
                            1 -> options.insertOption(CaptureOptions.FLASH_MODE, 2)
                            2 -> options.insertOption(CaptureOptions.FLASH_MODE, 1)
                        }
                    }
                    if (resolutionChoice != null) {
                        options.insertOption(ImageOutputOptions.RESOLUTION_SELECTOR, resolutionChoice)
                    }
                    // build() runs only after every option has been inserted into the builder's
                    // options.
                    instanceManager.addInstance(instanceId, builder.build())
                    wrapped = listOf(null)
                } catch (throwable: Throwable) {
                    reply.send(PigeonUtils.wrapError(throwable))
                    return
                }
                reply.send(wrapped)
                return
            }

            // Kind 19 maps x and y through the factory into a MeteringSpot. The size bypasses the
            // factory and is only narrowed to Float.
            19 -> {
                val proxy = target as MeteringPointProxy
                val list = message as List<*>
                val factory = list[0] as PointFactory
                val x = list[1] as Double
                val y = list[2] as Double
                val size = list[3] as Double
                val wrapped: List<Any?>
                // All three Doubles are narrowed to Float, so precision beyond about seven
                // significant digits is lost.
                try {
                    val point: PointF = factory.convertPoint(
                        x.toFloat(),
                        y.toFloat()
                    )
                    val pointX = point.x
                    val pointY = point.y
                    val spot = MeteringSpot()
                    spot.x = pointX
                    spot.y = pointY
                    spot.size = size.toFloat()
                    wrapped = listOf(spot)
                } catch (throwable: Throwable) {
                    reply.send(PigeonUtils.wrapError(throwable))
                    return
                }
                reply.send(wrapped)
                return
            }

            // Kind 20 builds an image-analysis use case from an optional resolution choice and
            // target rotation.
            20 -> {
                val api: ImageAnalysisApi = target as ImageAnalysisProxy
                val list = message as List<*>
                val instanceId = list[0] as Long
                val resolutionChoice = list[1] as ResolutionChoice?
                val targetRotation = list[2] as Long?
                val wrapped: List<Any?>
                try {
                    val instanceManager = api.registrar.instanceManager
                    val options = ImageAnalysisUseCase.Builder().options
                    // The rotation is written under both TARGET_ROTATION and APP_TARGET_ROTATION.
                    // Kind 18 sets only the first.
                    if (targetRotation != null) {
                        val rotation = targetRotation.toInt()
                        options.insertOption(ImageOutputOptions.TARGET_ROTATION, rotation)
                        options.insertOption(ImageOutputOptions.APP_TARGET_ROTATION, rotation)
                    }
                    if (resolutionChoice != null) {
                        options.insertOption(ImageOutputOptions.RESOLUTION_SELECTOR, resolutionChoice)
                    }
                    // The options are frozen into an AnalysisConfig and validated before the use
                    // case is built, so an invalid combination throws and is replied as an error
                    // without being registered.
                    val config = AnalysisConfig(FrozenOptions.from(options))
                    ImageOutputOptions.validate(config)
                    instanceManager.addInstance(instanceId, ImageAnalysisUseCase(config))
                    wrapped = listOf(null)
                } catch (throwable: Throwable) {
                    reply.send(PigeonUtils.wrapError(throwable))
                    return
                }
                reply.send(wrapped)
                return
            }

            // Kind 21 delegates to the proxy for the provider's available camera infos.
            21 -> {
                val proxy = target as CameraProviderProxy
                val cameraProvider = (message as List<*>)[0] as LifecycleCameraProvider
                val wrapped: List<Any?>
                try {
                    wrapped = listOf(proxy.availableCameraInfos(cameraProvider))
                } catch (throwable: Throwable) {
                    reply.send(PigeonUtils.wrapError(throwable))
                    return
                }
                reply.send(wrapped)
                return
            }

            // Kind 22 converts each option, in order, to a RecordQuality and registers a
            // QualitySelection under the id.
            22 -> {
                val api: QualitySelectorApi = target as QualitySelectorProxy
                val list = message as List<*>
                val instanceId = list[0] as Long
                val options = list[1] as List<*>
                val fallback = list[2] as FallbackStrategy?
                val wrapped: List<Any?>
                try {
                    val instanceManager = api.registrar.instanceManager
                    val qualities = ArrayList<RecordQuality>()
                    for (element in options) {
                        // An element that is not a VideoQualityOption throws inside the try and
                        // yields an error reply.
                        qualities.add(QualitySelectorProxy.toQuality(element as VideoQualityOption))
                    }
                    // A null fallback is replaced with FallbackStrategy.NONE, so both calls
                    // receive a non-null strategy.
                    instanceManager.addInstance(
                        instanceId,
                        if (fallback == null) QualitySelection.fromList(
                            qualities,
                            FallbackStrategy.NONE
                        ) else QualitySelection.fromList(qualities, fallback)
                    )
                    wrapped = listOf(null)
                } catch (throwable: Throwable) {
                    reply.send(PigeonUtils.wrapError(throwable))
                    return
                }
                reply.send(wrapped)
                return
            }

            // Kind 24 returns the output of the given video-capture use case.
            24 -> {
                val proxy = target as VideoCaptureProxy
                val useCase = (message as List<*>)[0] as VideoCaptureUseCase
                val wrapped: List<Any?>
                try {
                    wrapped = listOf(useCase.output())
                } catch (throwable: Throwable) {
                    reply.send(PigeonUtils.wrapError(throwable))
                    return
                }
                reply.send(wrapped)
                return
            }

            // Kind 26 ignores the message and replies with a list holding the app's "flutter"
            // directory path at index 0.
            26 -> {
                val provider = target as PathProviderImpl
                var paths: ArrayList<Any?> = ArrayList()
                try {
                    val context = provider.context
                    // Context.getDir with mode 0 returns that directory, creating it when it does
                    // not exist.
                    val dir = context.getDir(
                        "flutter",
                        0
                    ) ?: File(
                        context.dataDir.path,
                        "app_flutter"
                    )
                    paths.add(0, dir.path)
                } catch (throwable: Throwable) {
                    // On failure, the whole reply list is replaced by PathMessages' error encoding
                    // instead of PigeonUtils'.
                    paths = PathMessages.wrapError(throwable)
                }
                reply.send(paths)
                return
            }

            // Kind 28 stores a Double as a String with a fixed prefix in front. The reply holds
            // the Boolean returned by commit().
            28 -> {
                val api = target as PrefsApiImpl
                var result: ArrayList<Any?> = ArrayList()
                val args = message as ArrayList<*>
                val key = args[0] as String?
                val value = args[1] as Double?
                try {
                    // A null value fails at the non-null assertion inside the try and becomes an
                    // error reply. Example: 1.5 is stored as the prefix followed by "1.5".
                    val text = value!!.toString()
                    // commit writes synchronously and reports success, unlike apply.
                    result.add(
                        0, api.preferences.edit().putString(
                            key,
                            "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu" + text
                        ).commit()
                    )
                } catch (throwable: Throwable) {
                    result = PrefsMessages.wrapError(throwable)
                }
                reply.send(result)
                return
            }

            else -> {
                // Resolves an asset key. Without a package name, the raw asset name goes to the
                // direct loader. With one, the path is prefixed for the packaged loader.
                var result: ArrayList<Any?> = ArrayList()
                val args = message as ArrayList<*>
                val asset = args[0] as String?
                val packageName = args[1] as String?
                val lookup = target as AssetLookup
                try {
                    val key: String
                    if (packageName == null) {
                        key = (lookup.host.direct.loader as AssetKeyLoader).lookupKey(asset)
                    } else {
                        val loader = lookup.host.packaged.loader as AssetKeyLoader
                        val separator = File.separator
                        // Example: package "foo" and asset "img.png" with a "/" separator give
                        // "packages/foo/img.png".
                        key = loader.lookupKey("packages" + separator + packageName + separator + asset)
                    }
                    result.add(0, key)
                } catch (throwable: Throwable) {
                    result = AssetMessages.wrapError(throwable)
                }
                reply.send(result)
                return
            }
        }
    }

    /**
     * Completes the entry's completer with null whatever the task's outcome; the task argument is
     * never inspected.
     */
    override fun onComplete(task: PendingTask) {
        (target as PendingWrites.Entry).completer.complete(null)
    }

    /**
     * Hands the latest image to the taker. If none is available, it reports a capture failure for
     * the current request, and reports nothing when no request is pending.
     */
    override fun onImageAvailable(source: ImageSource) {
        val taker = target as PictureTaker
        try {
            val image: ImageProxy? = source.acquireLatestImage()
            if (image != null) {
                taker.onImage(image)
                return
            }
            val request = taker.currentRequest
            if (request != null) {
                taker.reportError(CaptureFailure(request.requestId, CaptureException("Failed to acquire latest image", null)))
            }
        } catch (e: IllegalStateException) {
            val request = taker.currentRequest
            if (request != null) {
                taker.reportError(CaptureFailure(request.requestId, CaptureException("Failed to acquire latest image", e)))
            }
        }
    }

    /**
     * Kind 4 reports the PlaybackState target's loading flag. Every other kind reports the target
     * as MediaDetails metadata.
     */
    override fun invoke(event: Any?) {
        val listener = event as PlayerEvents.Listener
        when (kind) {
            4 -> {
                val playbackState = target as PlaybackState
                val loading = playbackState.loading
                listener.onLoadingChanged(playbackState.loading)
            }
            else -> listener.onMetadataChanged(target as MediaDetails)
        }
    }

    /**
     * Turns a channel response into a ResultBox for the stored callback. A list with more than one
     * element is a failure, with code, message and details read from indices 0, 1 and 2. A list of
     * zero or one elements is a success. Anything else, including null, is a channel-error
     * failure.
     */
    override fun onCameraError(response: Any?) {
        val isList = response is List<*>
        val callback = (target as CallbackBox).callback as (Any?) -> Any?
        if (isList) {
            val list = response as List<*>
            if (list.size > 1) {
                val code = list[0] as String
                val errorMessage = list[1] as String
                val details = list[2] as String?
                val failure = Result.failure<Unit>(PigeonError(code, errorMessage, details))
                callback(ResultBox(failure))
            } else {
                callback(ResultBox(Result.success(Unit)))
            }
        } else {
            callback(
                ResultBox(
                    Result.failure<Unit>(
                        PigeonError(
                            "channel-error",
                            "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.SystemServicesManager.onCameraError'.",
                            ""
                        )
                    )
                )
            )
        }
    }

    /**
     * Stops the coordinator first. Then, under the registry lock, it starts releasing every
     * registered camera and chains the runtime's completion onto a shared shutdown future. The
     * returned string is only a label.
     */
    override fun shutdown(completer: FutureBridge.ResultSink): Any {
        val runtime = target as CameraRuntime
        runtime.coordinator.shutdown()
        val registry = runtime.registry
        val lock = registry.lock
        val future: PendingFuture = synchronized(lock) {
            // With no cameras registered, an existing pending shutdown is reused; otherwise the
            // NullFuture singleton is used.
            if (registry.cameras.isEmpty()) {
                registry.pendingShutdown ?: ImmediateFutures.NullFuture.INSTANCE
            } else {
                var pending = registry.pendingShutdown
                // The pending shutdown future is created only once and stored, so a repeated
                // shutdown while cameras remain shares it.
                if (pending == null) {
                    pending = FutureBridge.futureFor(RegistryResolvers(registry, 1))
                    registry.pendingShutdown = pending
                }
                // Cameras are added to the releasing set before any release starts. Release
                // listeners run on the direct executor, which can invoke them on the completing
                // thread.
                registry.releasing.addAll(registry.cameras.values)
                for (camera in registry.cameras.values as Collection<InternalCamera>) {
                    camera.release().addListener(RegistryActions(registry, 5, camera), DirectExecutors.direct())
                }
                // The map is cleared after the loop rather than during it, which avoids a
                // ConcurrentModificationException.
                registry.cameras.clear()
                pending
            }
        }
        // The listener is attached outside the synchronized block and runs on the runtime's own
        // executor.
        future.addListener(RuntimeActions(runtime, 0, completer), runtime.executor)
        return "CameraX shutdownInternal"
    }

}
