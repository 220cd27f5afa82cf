/*
 * Uses one reference in two ways: j treats it as a callback and turns a channel reply list into a
 * Result of Boolean, while m treats it as an AtomicReference, stores the completer in it and
 * returns a status key built from the channel name. An instance therefore serves only one of these
 * roles, depending on what reference holds.
 */
package app.camerax2

import java.util.concurrent.atomic.AtomicReference

/**
 * Handles a reply on [channelName] by passing the decoded result to the callback held in [reference].
 *
 * Also serves as a future resolver that stores the completer in [reference].
 */
@Suppress("UNCHECKED_CAST")
class ChannelReplyHandler(
    @JvmField val reference: Any?,
    @JvmField val channelName: String?
) : A0.b_2.c_2, Q8.b_2.d_2 {
    override fun j(reply: Any?) {
        val callback = reference as (Result<Boolean>) -> Unit
        if (reply is List<*>) {
            // More than one element means an error triple, while exactly one element carries the
            // Boolean result.
            if (reply.size > 1) {
                val code = reply[0] as String
                val message = reply[1] as String
                val details = reply[2] as String?
                callback(
                    Result.failure(
                        z8.f_2(code, message, details)
                    )
                )
            } else if (reply[0] == null) {
                // A single null element becomes a null-error instead of being cast, because the
                // result is declared non-null.
                callback(
                    Result.failure(
                        z8.f_2(
                            "null-error",
                            "Flutter api returned null value for non-null return value.",
                            ""
                        )
                    )
                )
            } else {
                val output = reply[0] as Boolean
                callback(Result.success(output))
            }
        } else {
            // channelName goes into the error text as given, so a null name reads 'null'.
            val channelError = "Unable to establish connection on channel: '$channelName'."
            callback(
                Result.failure(
                    z8.f_2(
                        "channel-error",
                        channelError, ""
                    )
                )
            )
        }
    }

    override fun m(completer: A0.b_2.a_2?): Any? {
        (reference as AtomicReference<Any?>).set(completer)
        // Returns channelName followed by "-status", so for example "cam" gives "cam-status".
        return CameraApiHandler.appendAndBuild(StringBuilder(), channelName, "-status")
    }
}
