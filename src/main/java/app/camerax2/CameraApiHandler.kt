/*
 * Groups several small callback roles in one class, with the integer variant chosen at
 * construction deciding how the shared methods behave. Most constructors drop their arguments and
 * only fix a variant; only the two-argument one also stores the reply callback that j later needs.
 * j turns a channel reply list into a Result and picks, by variant, the channel name used in its
 * error text, while i chooses between two registrar lookups by variant. The companion object holds
 * separate static helpers for building strings, looking up a brightness name and making
 * single-entry maps.
 */
package app.camerax2

import com.blackbox.plog.pLogs.PLog
import com.google.firebase.concurrent.ExecutorsRegistrar
import com.google.firebase.installations.FirebaseInstallationsRegistrar
import java.util.HashMap
import java.util.concurrent.ScheduledExecutorService
import results.ErrorResults
import unnamed.StringConcat

/**
 * Shared implementation of several small callbacks; [variant] selects which one an instance acts as.
 */
class CameraApiHandler(@JvmField val variant: Int) :
    H7.e_2, Q9.i_2, K1.l_2.a_2, m2.r_2, Q8.b_2.d_2 {

  /**
   * The arguments are ignored, so for example CameraApiHandler(null, 1.5f) simply yields variant
   * 9.
   */
  constructor(source: P1.b_2.a_2?, value: Float) : this(9)

  /**
   * The arguments are ignored and the variant is fixed at 13.
   */
  constructor(source: P1.b_2.a_2?, info: e2.r_2?, data: e2.u_2?) : this(13)

  /**
   * Only variant is kept; source and payload are dropped, unlike in the two-argument constructor
   * below.
   */
  constructor(source: P1.b_2.a_2?, payload: Any?, variant: Int) : this(variant)

  /**
   * The arguments are ignored and the variant is fixed at 12.
   */
  constructor(source: P1.b_2.a_2?, name: String?, first: Long, second: Long) : this(12)

  /** The reply callback that [j] hands each outcome to. */
  private var callback: Any? = null

  /**
   * This is the only constructor that sets callback, so j works only on instances built here, and
   * payload must be a function taking Result<Unit> or the cast in j fails.
   */
  constructor(payload: Any?, variant: Int) : this(variant) {
    callback = payload
  }

  override fun a(source: aa.b_2.a_2?) {
    PLog.b(source)
  }

  /**
   * Builds a new one-element array on each call instead of reusing one.
   */
  override fun e(): Array<m2.n_2> {
    return arrayOf<m2.n_2>(S2.c_2())
  }

  override fun i(container: H7.v_2?): Any? {
    // Variant 4 takes the executor from the registrar's holder and casts it, and every other
    // variant hands the container to FirebaseInstallationsRegistrar.
    return when (variant) {
      4 -> ExecutorsRegistrar.b.get() as ScheduledExecutorService
      else -> FirebaseInstallationsRegistrar.a(container)
    }
  }

  // The listener callbacks for these events have no work left; only the listener's type is checked.
  override fun invoke(listener: Any?) {
    // A listener of the wrong type throws ClassCastException, and variant 8 expects a different
    // type from every other variant.
    when (variant) {
      8 -> listener as H1.w_2.b_2
      9 -> listener as P1.b_2
      10 -> listener as P1.b_2
      11 -> listener as P1.b_2
      12 -> listener as P1.b_2
      13 -> listener as P1.b_2
      else -> listener as P1.b_2
    }
  }

  override fun j(reply: Any?) {
    @Suppress("UNCHECKED_CAST")
    val callback = callback as (Result<Unit>) -> Unit
    // Every branch decodes the reply the same way: a list of more than one element is an error
    // triple of code, message and details, a shorter list means success, and anything that is not
    // a list means the channel could not be reached. Only the channel named in the error text
    // differs, so variant 25 reports CameraState and any variant outside 22 to 28 reports
    // VideoRecordEvent.
    when (variant) {
      22 -> if (reply is List<*>) {
        if (reply.size > 1) {
          val code = reply[0] as String
          val message = reply[1] as String
          // details may be null, while the casts for code and message throw on null.
          val details = reply[2] as String?
          callback(Result.failure<Unit>(V8.z_2(code, message, details)))
        } else {
          // A reply such as listOf(null) has one element and counts as success, and its value is
          // never read.
          callback(Result.success(Unit))
        }
      } else {
        // Any reply that is not a list, null included, ends up here.
        callback(ErrorResults.failure(
            "channel-error",
            "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.Camera2CameraInfo.pigeon_newInstance'.",
            ""))
      }
      23 -> if (reply is List<*>) {
        if (reply.size > 1) {
          val code = reply[0] as String
          val message = reply[1] as String
          val details = reply[2] as String?
          callback(Result.failure<Unit>(V8.z_2(code, message, details)))
        } else {
          callback(Result.success(Unit))
        }
      } else {
        callback(ErrorResults.failure(
            "channel-error",
            "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.CameraControl.pigeon_newInstance'.",
            ""))
      }
      24 -> if (reply is List<*>) {
        if (reply.size > 1) {
          val code = reply[0] as String
          val message = reply[1] as String
          val details = reply[2] as String?
          callback(Result.failure<Unit>(V8.z_2(code, message, details)))
        } else {
          callback(Result.success(Unit))
        }
      } else {
        callback(ErrorResults.failure(
            "channel-error",
            "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.CameraPermissionsError.pigeon_newInstance'.",
            ""))
      }
      25 -> if (reply is List<*>) {
        if (reply.size > 1) {
          val code = reply[0] as String
          val message = reply[1] as String
          val details = reply[2] as String?
          callback(Result.failure<Unit>(V8.z_2(code, message, details)))
        } else {
          callback(Result.success(Unit))
        }
      } else {
        callback(ErrorResults.failure(
            "channel-error",
            "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.CameraState.pigeon_newInstance'.",
            ""))
      }
      26 -> if (reply is List<*>) {
        if (reply.size > 1) {
          val code = reply[0] as String
          val message = reply[1] as String
          val details = reply[2] as String?
          callback(Result.failure<Unit>(V8.z_2(code, message, details)))
        } else {
          callback(Result.success(Unit))
        }
      } else {
        callback(ErrorResults.failure(
            "channel-error",
            "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.ExposureState.pigeon_newInstance'.",
            ""))
      }
      27 -> if (reply is List<*>) {
        if (reply.size > 1) {
          val code = reply[0] as String
          val message = reply[1] as String
          val details = reply[2] as String?
          callback(Result.failure<Unit>(V8.z_2(code, message, details)))
        } else {
          callback(Result.success(Unit))
        }
      } else {
        callback(ErrorResults.failure(
            "channel-error",
            "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.PendingRecording.pigeon_newInstance'.",
            ""))
      }
      28 -> if (reply is List<*>) {
        if (reply.size > 1) {
          val code = reply[0] as String
          val message = reply[1] as String
          val details = reply[2] as String?
          callback(Result.failure<Unit>(V8.z_2(code, message, details)))
        } else {
          callback(Result.success(Unit))
        }
      } else {
        callback(ErrorResults.failure(
            "channel-error",
            "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.ResolutionStrategy.pigeon_newInstance'.",
            ""))
      }
      else -> if (reply is List<*>) {
        if (reply.size > 1) {
          val code = reply[0] as String
          val message = reply[1] as String
          val details = reply[2] as String?
          callback(Result.failure<Unit>(V8.z_2(code, message, details)))
        } else {
          callback(Result.success(Unit))
        }
      } else {
        callback(ErrorResults.failure(
            "channel-error",
            "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.VideoRecordEvent.pigeon_newInstance'.",
            ""))
      }
    }
  }

  companion object {
    /** Returns the constant whose name matches [name]. */
    @JvmStatic
    fun parseBrightness(name: String?): Int {
      // Tries each value in turn, labelling 1 as Brightness.light and 2 as Brightness.dark, so
      // parseBrightness("Brightness.dark") returns 2.
      for (value in androidx.datastore.preferences.protobuf.s_2.b(2)) {
        val label: String
        if (value != 1) {
          if (value != 2) {
            throw NullPointerException()
          }
          label = "Brightness.dark"
        } else {
          label = "Brightness.light"
        }
        if (label == name) {
          return value
        }
      }
      // Reached when no label matches, which includes a null name.
      throw NoSuchFieldException(StringConcat.join("No such Brightness: ", name))
    }

    /** Returns [text] from [start], leaving out the last [endTrim] characters. */
    @JvmStatic
    fun trimmedSubstring(endTrim: Int, text: String, start: Int): String {
      // For example, text "abcdef" with start 1 and endTrim 2 gives substring(1, 4), which is
      // "bcd"; String.substring throws if start is greater than the length minus endTrim.
      return text.substring(start, text.length - endTrim)
    }

    @JvmStatic
    fun concat(first: String?, second: String?, third: String?): String {
      // A null part becomes the text "null", so concat("a", null, "b") gives "anullb".
      return first + second + third
    }

    @JvmStatic
    fun appendNumberAndBuild(builder: StringBuilder, number: Int, text: String?): String {
      // Appends to the caller's builder, so the builder keeps the added text after the call, and a
      // null text is appended as "null".
      builder.append(number)
      builder.append(text)
      return builder.toString()
    }

    @JvmStatic
    fun appendAndBuild(builder: StringBuilder, first: String?, second: String?): String {
      // Like appendNumberAndBuild, this changes the builder that is passed in, so
      // appendAndBuild(StringBuilder("x"), "y", "z") returns "xyz".
      builder.append(first)
      builder.append(second)
      return builder.toString()
    }

    @JvmStatic
    fun newBuilder(first: String?, second: String?): StringBuilder {
      return StringBuilder().append(first).append(second)
    }

    @JvmStatic
    fun singleEntryMap(type: Class<*>?, value: O7.a_2?): HashMap<Any?, Any?> {
      // A null type is accepted as the key, since HashMap allows one null key.
      val map = HashMap<Any?, Any?>()
      map.put(type, value)
      return map
    }

    @JvmStatic
    fun handleValues(first: Int, second: Int, third: Int, fourth: Int, fifth: Int) {
      // Calls G once for each argument, in argument order.
      K1.D_2.G(first)
      K1.D_2.G(second)
      K1.D_2.G(third)
      K1.D_2.G(fourth)
      K1.D_2.G(fifth)
    }

    @JvmStatic
    fun emitNumbered(number: Int, prefix: String, tag: String?) {
      // The number is appended after prefix, so prefix "id=" with number 7 sends "id=7" together
      // with tag.
      K1.m_2.f(tag, StringBuilder(prefix).append(number).toString())
    }
  }
}
