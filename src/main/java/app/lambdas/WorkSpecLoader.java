/*
 * Maps one argument to a result by the kind fixed at construction. Kinds 0 and 1 report failed
 * exports: each prints and logs the throwable under its own method name, then forwards the message
 * as a "logsExported" event when the shared channel is set. Kinds 2 and 3 run a workspec query on
 * the given connection and turn every returned row into a K3.B_2 built from the same 33 columns.
 * They differ only in the state filter and in kind 3's ordering and row cap. Kind 4 returns its
 * argument, kind 12 formats a map entry, kind 11 and the default compute from their argument, and
 * any throwable escapes unchanged through sneakyThrow.
 */
package app.lambdas;

import B.s0_2;

import K3.T_2;

import androidx.work.B_2;
import androidx.work.D_2;
import androidx.work.t_2;

import com.blackbox.plog.pLogs.PLog;
import com.blackbox.plog.pLogs.models.LogLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;

import na.x_2;

import unnamed.b0_2;

public final class WorkSpecLoader implements Ba.l_2 {
    public final int kind;
    public WorkSpecLoader(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            x_2 unit = x_2.a;
            switch (this.kind){
                case 0: {
                    Throwable error = (Throwable) obj;
                    Ca.i_2.f(error, "it");
                    error.printStackTrace();
                    PLog.INSTANCE.logThis("FlutterLogsPlugin", "exportPLogs", b0_2.h("PLog Error: ", error.getMessage()), LogLevel.ERROR);
                    // The channel is read into a local once, so the null check and the send see
                    // the same reference; with no channel, the failure is still printed and
                    // logged.
                    Q8.l_2 channel = LogsChannelHolder.channel;
                    if (channel != null) {
                        channel.a("logsExported", error.getMessage(), null);
                    }
                    return unit;
                }
                // Kind 1 differs from kind 0 only in the method name given to logThis and in the
                // message prefix; both print the stack trace before logging and both send the
                // failure message as "logsExported".
                case 1: {
                    Throwable error = (Throwable) obj;
                    Ca.i_2.f(error, "it");
                    error.printStackTrace();
                    PLog.INSTANCE.logThis("FlutterLogsPlugin", "exportFileLogForName", b0_2.h("DataLogger Error: ", error.getMessage()), LogLevel.ERROR);
                    Q8.l_2 channel = LogsChannelHolder.channel;
                    if (channel != null) {
                        channel.a("logsExported", error.getMessage(), null);
                    }
                    return unit;
                }
                case 2: {
                    h3.a_2 connection = (h3.a_2) obj;
                    Ca.i_2.f(connection, "_connection");
                    // Returns every workspec row whose state column equals 1, in whatever order
                    // the database yields them, since the query has no ORDER BY.
                    h3.c_2 stmt = connection.Z0("SELECT * FROM workspec WHERE state=1");
                    // The finally closes the statement on every path: after the list is built, or
                    // when a lookup, conversion or constructor throws partway through the rows.
                    try {
                        // All 33 column indices are computed from the column names before the
                        // first row is read and then reused on every pass, so the loop does no
                        // per-name work.
                        final int idIndex = y4.b_2.r(stmt, "id");
                        final int stateIndex = y4.b_2.r(stmt, "state");
                        final int workerClassNameIndex = y4.b_2.r(stmt, "worker_class_name");
                        final int inputMergerClassNameIndex = y4.b_2.r(stmt, "input_merger_class_name");
                        final int inputIndex = y4.b_2.r(stmt, "input");
                        final int outputIndex = y4.b_2.r(stmt, "output");
                        final int initialDelayIndex = y4.b_2.r(stmt, "initial_delay");
                        final int intervalDurationIndex = y4.b_2.r(stmt, "interval_duration");
                        final int flexDurationIndex = y4.b_2.r(stmt, "flex_duration");
                        final int runAttemptCountIndex = y4.b_2.r(stmt, "run_attempt_count");
                        final int backoffPolicyIndex = y4.b_2.r(stmt, "backoff_policy");
                        final int backoffDelayDurationIndex = y4.b_2.r(stmt, "backoff_delay_duration");
                        final int lastEnqueueTimeIndex = y4.b_2.r(stmt, "last_enqueue_time");
                        final int minimumRetentionDurationIndex = y4.b_2.r(stmt, "minimum_retention_duration");
                        final int scheduleRequestedAtIndex = y4.b_2.r(stmt, "schedule_requested_at");
                        final int runInForegroundIndex = y4.b_2.r(stmt, "run_in_foreground");
                        final int outOfQuotaPolicyIndex = y4.b_2.r(stmt, "out_of_quota_policy");
                        final int periodCountIndex = y4.b_2.r(stmt, "period_count");
                        final int generationIndex = y4.b_2.r(stmt, "generation");
                        final int nextScheduleTimeOverrideIndex = y4.b_2.r(stmt, "next_schedule_time_override");
                        final int nextScheduleTimeOverrideGenerationIndex = y4.b_2.r(stmt, "next_schedule_time_override_generation");
                        final int stopReasonIndex = y4.b_2.r(stmt, "stop_reason");
                        final int traceTagIndex = y4.b_2.r(stmt, "trace_tag");
                        final int backoffOnSystemInterruptionsIndex = y4.b_2.r(stmt, "backoff_on_system_interruptions");
                        final int requiredNetworkTypeIndex = y4.b_2.r(stmt, "required_network_type");
                        final int requiredNetworkRequestIndex = y4.b_2.r(stmt, "required_network_request");
                        final int requiresChargingIndex = y4.b_2.r(stmt, "requires_charging");
                        final int requiresDeviceIdleIndex = y4.b_2.r(stmt, "requires_device_idle");
                        final int requiresBatteryNotLowIndex = y4.b_2.r(stmt, "requires_battery_not_low");
                        final int requiresStorageNotLowIndex = y4.b_2.r(stmt, "requires_storage_not_low");
                        final int triggerContentUpdateDelayIndex = y4.b_2.r(stmt, "trigger_content_update_delay");
                        final int triggerMaxContentDelayIndex = y4.b_2.r(stmt, "trigger_max_content_delay");
                        final int contentUriTriggersIndex = y4.b_2.r(stmt, "content_uri_triggers");
                        // Stays empty, and is returned empty, when no row matches.
                        ArrayList arrayList = new ArrayList();
                        // One K3.B_2 is added for each pass in which stmt.T0() returns true; the
                        // first false ends the loop.
                        while (stmt.T0()) {
                            final String id = stmt.t0(idIndex);
                            // Integer-coded columns (state, backoff policy, out-of-quota policy
                            // and network type) are cast to int and converted by T_2 helpers, so
                            // their mapping is kept in T_2 rather than here.
                            final D_2.b_2 state = T_2.f((int) stmt.X(stateIndex));
                            final String workerClassName = stmt.t0(workerClassNameIndex);
                            final String inputMergerClassName = stmt.t0(inputMergerClassNameIndex);
                            byte[] blob = stmt.P(inputIndex);
                            androidx.work.f_2 data = androidx.work.f_2.b;
                            final androidx.work.f_2 input = androidx.work.f_2.b_2.a(blob);
                            final androidx.work.f_2 output = androidx.work.f_2.b_2.a(stmt.P(outputIndex));
                            // Durations and timestamps are kept as long without a cast, so they
                            // keep their full range.
                            final long initialDelay = stmt.X(initialDelayIndex);
                            final long intervalDuration = stmt.X(intervalDurationIndex);
                            final long flexDuration = stmt.X(flexDurationIndex);
                            // Counts, generations and the stop reason are cast from long to int,
                            // so a stored 2147483648 would wrap to -2147483648.
                            final int runAttemptCount = (int) stmt.X(runAttemptCountIndex);
                            final androidx.work.a_2 backoffPolicy = T_2.c((int) stmt.X(backoffPolicyIndex));
                            final long backoffDelayDuration = stmt.X(backoffDelayDurationIndex);
                            final long lastEnqueueTime = stmt.X(lastEnqueueTimeIndex);
                            final long minimumRetentionDuration = stmt.X(minimumRetentionDurationIndex);
                            final long scheduleRequestedAt = stmt.X(scheduleRequestedAtIndex);
                            // Flags are cast to int and then compared with zero: 1 gives true and
                            // 0 gives false, while 4294967296 truncates to 0 and so also gives
                            // false.
                            final boolean runInForeground = ((int) stmt.X(runInForegroundIndex)) != 0;
                            final B_2 outOfQuotaPolicy = T_2.e((int) stmt.X(outOfQuotaPolicyIndex));
                            final int periodCount = (int) stmt.X(periodCountIndex);
                            final int generation = (int) stmt.X(generationIndex);
                            final long nextScheduleTimeOverride = stmt.X(nextScheduleTimeOverrideIndex);
                            final int nextScheduleTimeOverrideGeneration = (int) stmt.X(nextScheduleTimeOverrideGenerationIndex);
                            final int stopReason = (int) stmt.X(stopReasonIndex);
                            // trace_tag and backoff_on_system_interruptions are the only columns
                            // tested with f0 before being read; when f0 returns true, the value
                            // stays null and no read is made.
                            final String traceTag = stmt.f0(traceTagIndex) ? null : stmt.t0(traceTagIndex);
                            final Integer interruptionsFlag = stmt.f0(backoffOnSystemInterruptionsIndex) ? null : Integer.valueOf((int) stmt.X(backoffOnSystemInterruptionsIndex));
                            // There are three outcomes: a skipped read gives null, a stored 0
                            // gives false, and any other value, for example 1 or 7, gives true.
                            final Boolean backoffOnSystemInterruptions = interruptionsFlag != null ? Boolean.valueOf(interruptionsFlag.intValue() != 0) : null;
                            final t_2 requiredNetworkType = T_2.d((int) stmt.X(requiredNetworkTypeIndex));
                            // The network request is rebuilt from its blob by T_2.j, while the
                            // network type comes from its own integer column.
                            final L3.m_2 requiredNetworkRequest = T_2.j(stmt.P(requiredNetworkRequestIndex));
                            final boolean requiresCharging = ((int) stmt.X(requiresChargingIndex)) != 0;
                            final boolean requiresDeviceIdle = ((int) stmt.X(requiresDeviceIdleIndex)) != 0;
                            final boolean requiresBatteryNotLow = ((int) stmt.X(requiresBatteryNotLowIndex)) != 0;
                            final boolean requiresStorageNotLow = ((int) stmt.X(requiresStorageNotLowIndex)) != 0;
                            final long triggerContentUpdateDelay = stmt.X(triggerContentUpdateDelayIndex);
                            final long triggerMaxContentDelay = stmt.X(triggerMaxContentDelayIndex);
                            final LinkedHashSet contentUriTriggers = T_2.a(stmt.P(contentUriTriggersIndex));
                            // The nine constraint values are positional. The four requires
                            // booleans sit side by side, as do the two trigger delays, so swapping
                            // a pair would still compile but would change the meaning.
                            androidx.work.e_2 constraints = new androidx.work.e_2(requiredNetworkRequest, requiredNetworkType, requiresCharging, requiresDeviceIdle, requiresBatteryNotLow, requiresStorageNotLow, triggerContentUpdateDelay, triggerMaxContentDelay, contentUriTriggers);
                            // The 25 arguments are positional too, with constraints tenth; many
                            // neighbours share the type long or int, so only their position keeps
                            // each value in the right field.
                            final K3.B_2 workSpec = new K3.B_2(id, state, workerClassName, inputMergerClassName, input, output, initialDelay, intervalDuration, flexDuration, constraints, runAttemptCount, backoffPolicy, backoffDelayDuration, lastEnqueueTime, minimumRetentionDuration, scheduleRequestedAt, runInForeground, outOfQuotaPolicy, periodCount, generation, nextScheduleTimeOverride, nextScheduleTimeOverrideGeneration, stopReason, traceTag, backoffOnSystemInterruptions);
                            arrayList.add(workSpec);
                        }
                        // Returning from inside try still runs the finally, so the statement is
                        // closed before the caller gets the list.
                        return arrayList;
                    } finally {
                        stmt.close();
                    }
                }
                case 3: {
                    h3.a_2 database = (h3.a_2) obj;
                    Ca.i_2.f(database, "_connection");
                    // Unlike kind 2, this query takes rows with state 0, orders them by
                    // last_enqueue_time ascending and caps their number; with 250 matching rows
                    // and a limit of 200, only the 200 earliest are returned.
                    h3.c_2 preparedStatement = database.Z0("SELECT * FROM workspec WHERE state=0 ORDER BY last_enqueue_time LIMIT ?");
                    try {
                        // This call, with index 1 and 200L, runs before any column lookup or row
                        // read; the query has a single ? placeholder, the LIMIT.
                        preparedStatement.n(1, 200L);
                        // The index lookups and row mapping below repeat kind 2 line for line,
                        // reading from preparedStatement instead of stmt, so a change to one copy
                        // has to be made in the other.
                        final int idIndex = y4.b_2.r(preparedStatement, "id");
                        final int stateIndex = y4.b_2.r(preparedStatement, "state");
                        final int workerClassNameIndex = y4.b_2.r(preparedStatement, "worker_class_name");
                        final int inputMergerClassNameIndex = y4.b_2.r(preparedStatement, "input_merger_class_name");
                        final int inputIndex = y4.b_2.r(preparedStatement, "input");
                        final int outputIndex = y4.b_2.r(preparedStatement, "output");
                        final int initialDelayIndex = y4.b_2.r(preparedStatement, "initial_delay");
                        final int intervalDurationIndex = y4.b_2.r(preparedStatement, "interval_duration");
                        final int flexDurationIndex = y4.b_2.r(preparedStatement, "flex_duration");
                        final int runAttemptCountIndex = y4.b_2.r(preparedStatement, "run_attempt_count");
                        final int backoffPolicyIndex = y4.b_2.r(preparedStatement, "backoff_policy");
                        final int backoffDelayDurationIndex = y4.b_2.r(preparedStatement, "backoff_delay_duration");
                        final int lastEnqueueTimeIndex = y4.b_2.r(preparedStatement, "last_enqueue_time");
                        final int minimumRetentionDurationIndex = y4.b_2.r(preparedStatement, "minimum_retention_duration");
                        final int scheduleRequestedAtIndex = y4.b_2.r(preparedStatement, "schedule_requested_at");
                        final int runInForegroundIndex = y4.b_2.r(preparedStatement, "run_in_foreground");
                        final int outOfQuotaPolicyIndex = y4.b_2.r(preparedStatement, "out_of_quota_policy");
                        final int periodCountIndex = y4.b_2.r(preparedStatement, "period_count");
                        final int generationIndex = y4.b_2.r(preparedStatement, "generation");
                        final int nextScheduleTimeOverrideIndex = y4.b_2.r(preparedStatement, "next_schedule_time_override");
                        final int nextScheduleTimeOverrideGenerationIndex = y4.b_2.r(preparedStatement, "next_schedule_time_override_generation");
                        final int stopReasonIndex = y4.b_2.r(preparedStatement, "stop_reason");
                        final int traceTagIndex = y4.b_2.r(preparedStatement, "trace_tag");
                        final int backoffOnSystemInterruptionsIndex = y4.b_2.r(preparedStatement, "backoff_on_system_interruptions");
                        final int requiredNetworkTypeIndex = y4.b_2.r(preparedStatement, "required_network_type");
                        final int requiredNetworkRequestIndex = y4.b_2.r(preparedStatement, "required_network_request");
                        final int requiresChargingIndex = y4.b_2.r(preparedStatement, "requires_charging");
                        final int requiresDeviceIdleIndex = y4.b_2.r(preparedStatement, "requires_device_idle");
                        final int requiresBatteryNotLowIndex = y4.b_2.r(preparedStatement, "requires_battery_not_low");
                        final int requiresStorageNotLowIndex = y4.b_2.r(preparedStatement, "requires_storage_not_low");
                        final int triggerContentUpdateDelayIndex = y4.b_2.r(preparedStatement, "trigger_content_update_delay");
                        final int triggerMaxContentDelayIndex = y4.b_2.r(preparedStatement, "trigger_max_content_delay");
                        final int contentUriTriggersIndex = y4.b_2.r(preparedStatement, "content_uri_triggers");
                        // Returned empty when no row with state 0 matches.
                        ArrayList arrayList2 = new ArrayList();
                        while (preparedStatement.T0()) {
                            final String id = preparedStatement.t0(idIndex);
                            final D_2.b_2 state = T_2.f((int) preparedStatement.X(stateIndex));
                            final String workerClassName = preparedStatement.t0(workerClassNameIndex);
                            final String inputMergerClassName = preparedStatement.t0(inputMergerClassNameIndex);
                            byte[] blob = preparedStatement.P(inputIndex);
                            androidx.work.f_2 data = androidx.work.f_2.b;
                            final androidx.work.f_2 input = androidx.work.f_2.b_2.a(blob);
                            final androidx.work.f_2 output = androidx.work.f_2.b_2.a(preparedStatement.P(outputIndex));
                            final long initialDelay = preparedStatement.X(initialDelayIndex);
                            final long intervalDuration = preparedStatement.X(intervalDurationIndex);
                            final long flexDuration = preparedStatement.X(flexDurationIndex);
                            final int runAttemptCount = (int) preparedStatement.X(runAttemptCountIndex);
                            final androidx.work.a_2 backoffPolicy = T_2.c((int) preparedStatement.X(backoffPolicyIndex));
                            final long backoffDelayDuration = preparedStatement.X(backoffDelayDurationIndex);
                            final long lastEnqueueTime = preparedStatement.X(lastEnqueueTimeIndex);
                            final long minimumRetentionDuration = preparedStatement.X(minimumRetentionDurationIndex);
                            final long scheduleRequestedAt = preparedStatement.X(scheduleRequestedAtIndex);
                            final boolean runInForeground = ((int) preparedStatement.X(runInForegroundIndex)) != 0;
                            final B_2 outOfQuotaPolicy = T_2.e((int) preparedStatement.X(outOfQuotaPolicyIndex));
                            final int periodCount = (int) preparedStatement.X(periodCountIndex);
                            final int generation = (int) preparedStatement.X(generationIndex);
                            final long nextScheduleTimeOverride = preparedStatement.X(nextScheduleTimeOverrideIndex);
                            final int nextScheduleTimeOverrideGeneration = (int) preparedStatement.X(nextScheduleTimeOverrideGenerationIndex);
                            final int stopReason = (int) preparedStatement.X(stopReasonIndex);
                            final String traceTag = preparedStatement.f0(traceTagIndex) ? null : preparedStatement.t0(traceTagIndex);
                            final Integer interruptionsFlag = preparedStatement.f0(backoffOnSystemInterruptionsIndex) ? null : Integer.valueOf((int) preparedStatement.X(backoffOnSystemInterruptionsIndex));
                            final Boolean backoffOnSystemInterruptions = interruptionsFlag != null ? Boolean.valueOf(interruptionsFlag.intValue() != 0) : null;
                            final t_2 requiredNetworkType = T_2.d((int) preparedStatement.X(requiredNetworkTypeIndex));
                            final L3.m_2 requiredNetworkRequest = T_2.j(preparedStatement.P(requiredNetworkRequestIndex));
                            final boolean requiresCharging = ((int) preparedStatement.X(requiresChargingIndex)) != 0;
                            final boolean requiresDeviceIdle = ((int) preparedStatement.X(requiresDeviceIdleIndex)) != 0;
                            final boolean requiresBatteryNotLow = ((int) preparedStatement.X(requiresBatteryNotLowIndex)) != 0;
                            final boolean requiresStorageNotLow = ((int) preparedStatement.X(requiresStorageNotLowIndex)) != 0;
                            final long triggerContentUpdateDelay = preparedStatement.X(triggerContentUpdateDelayIndex);
                            final long triggerMaxContentDelay = preparedStatement.X(triggerMaxContentDelayIndex);
                            final LinkedHashSet contentUriTriggers = T_2.a(preparedStatement.P(contentUriTriggersIndex));
                            androidx.work.e_2 constraints = new androidx.work.e_2(requiredNetworkRequest, requiredNetworkType, requiresCharging, requiresDeviceIdle, requiresBatteryNotLow, requiresStorageNotLow, triggerContentUpdateDelay, triggerMaxContentDelay, contentUriTriggers);
                            // Built in the same argument order as kind 2, so a given row produces
                            // the same constructor arguments from either kind.
                            final K3.B_2 workSpec = new K3.B_2(id, state, workerClassName, inputMergerClassName, input, output, initialDelay, intervalDuration, flexDuration, constraints, runAttemptCount, backoffPolicy, backoffDelayDuration, lastEnqueueTime, minimumRetentionDuration, scheduleRequestedAt, runInForeground, outOfQuotaPolicy, periodCount, generation, nextScheduleTimeOverride, nextScheduleTimeOverrideGeneration, stopReason, traceTag, backoffOnSystemInterruptions);
                            arrayList2.add(workSpec);
                        }
                        // As in kind 2, the finally closes the statement before the list reaches
                        // the caller.
                        return arrayList2;
                    } finally {
                        preparedStatement.close();
                    }
                }
                // Returns the argument itself, null included, without any cast.
                case 4:
                    return obj;
                case 5: {
                    // Kinds 5 to 10 only cast their argument, so a non-null value of another type
                    // throws ClassCastException, which then leaves through sneakyThrow; otherwise
                    // they return x_2.a.
                    na.i_2 value = (na.i_2) obj;
                    return unit;
                }
                case 6: {
                    na.i_2 value = (na.i_2) obj;
                    return unit;
                }
                case 7: {
                    na.i_2 value = (na.i_2) obj;
                    return unit;
                }
                case 8: {
                    na.i_2 value = (na.i_2) obj;
                    return unit;
                }
                case 9: {
                    na.i_2 value = (na.i_2) obj;
                    return unit;
                }
                case 10: {
                    na.i_2 value = (na.i_2) obj;
                    return unit;
                }
                case 11: {
                    // The statement is not closed here, so closing it stays with whoever passed it
                    // in.
                    h3.c_2 stmt = (h3.c_2) obj;
                    Ca.i_2.f(stmt, "it");
                    return Boolean.valueOf(stmt.T0());
                }
                case 12: {
                    // Turns an entry into text: the builder from s0_2.k takes the key and " : ",
                    // and then the value is appended; a key that is not a String throws
                    // ClassCastException at the cast.
                    Map.Entry entry = (Map.Entry) obj;
                    Ca.i_2.f(entry, "<destruct>");
                    String key = (String) entry.getKey();
                    Object value = entry.getValue();
                    StringBuilder builder = s0_2.k(key, " : ");
                    // Only reference arrays are expanded, so a String[] holding "a" and "b"
                    // becomes "[a, b]". An int[] is not an Object[] and is appended through
                    // String.valueOf as identity text, and a null value is appended as "null".
                    if (value instanceof Object[]) {
                        String str = Arrays.toString((Object[]) value);
                        Ca.i_2.e(str, "toString(...)");
                        value = str;
                    }
                    builder.append(value);
                    return builder.toString();
                }
                default:
                    // The cast happens before field a is read, so a non-null argument of another
                    // type throws ClassCastException and a null one throws NullPointerException.
                    return z0.b_2.b(((z0.b_2) obj).a);
            }
        } catch (Throwable thrown) {
            // Each throwable, including a ClassCastException from a wrong argument type, is
            // rethrown as the same object; the outer throw never runs because sneakyThrow throws
            // first.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased at run time and checks nothing, and the caller infers
        // T as RuntimeException, so checked exceptions get out without a throws clause.
        throw (T) thrown;
    }
}
