/*
 * Maps one argument to a result by the kind fixed at construction. Kind 0 reports a failed print
 * and kind 1 a finished export; each logs through PLog and sends an event when the shared channel
 * is set. Kinds 2 to 4 run SQL on a given connection. They clear WorkProgress, list the ids of
 * workspec rows outside states 2, 3 and 5, and test whether any such row exists, closing each
 * statement in a finally block. Kind 5 returns an iterator, kind 12 multiplies two z0.b_2 results,
 * and kind 13 updates a builder. The rest return fixed values, and any throwable escapes
 * unchanged.
 */
package app.lambdas;

import androidx.glance.appwidget.MyPackageReplacedReceiver;
import androidx.glance.appwidget.protobuf.w_2;

import com.blackbox.plog.pLogs.PLog;
import com.blackbox.plog.pLogs.models.LogLevel;

import java.util.ArrayList;

import l1.z_2;

import na.x_2;

import unnamed.b0_2;

public final class WorkDatabaseCallback implements Ba.l_2 {
    public final int kind;
    public WorkDatabaseCallback(int kind) {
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
                    PLog.INSTANCE.logThis("FlutterLogsPlugin", "printLogs", b0_2.h("PLog Error: ", error.getMessage()), LogLevel.ERROR);
                    // Read into a local once, so the check and the send see one reference; with no
                    // channel set, only the stack trace and the log entry are produced.
                    Q8.l_2 channel = LogsChannelHolder.channel;
                    if (channel != null) {
                        channel.a("logsPrinted", error.getMessage(), null);
                    }
                    return unit;
                }
                case 1: {
                    String pLogPath = (String) obj;
                    PLog log = PLog.INSTANCE;
                    Ca.i_2.c(pLogPath);
                    log.logThis("FlutterLogsPlugin", "exportPLogs", b0_2.h("PLogs Path: ", B4.a_2.p(pLogPath)), LogLevel.INFO);
                    Q8.l_2 channel = LogsChannelHolder.channel;
                    if (channel != null) {
                        channel.a("logsExported", String.valueOf(B4.a_2.p(pLogPath)), null);
                    }
                    return unit;
                }
                case 2: {
                    h3.a_2 connection = (h3.a_2) obj;
                    Ca.i_2.f(connection, "_connection");
                    // The DELETE has no WHERE clause, so every WorkProgress row is removed; the
                    // finally closes the statement even when the run throws.
                    h3.c_2 stmt = connection.Z0("DELETE FROM WorkProgress");
                    try {
                        stmt.T0();
                    } finally {
                        stmt.close();
                    }
                    return unit;
                }
                case 3: {
                    h3.a_2 connection = (h3.a_2) obj;
                    Ca.i_2.f(connection, "_connection");
                    h3.c_2 stmt = connection.Z0("SELECT id FROM workspec WHERE state NOT IN (2, 3, 5)");
                    try {
                        ArrayList arrayList = new ArrayList();
                        // One id is added for each pass in which T0 returns true; when no row
                        // matches, an empty list is returned.
                        while (stmt.T0()) {
                            arrayList.add(stmt.t0(0));
                        }
                        return arrayList;
                    } finally {
                        stmt.close();
                    }
                }
                case 4: {
                    h3.a_2 connection = (h3.a_2) obj;
                    Ca.i_2.f(connection, "_connection");
                    h3.c_2 stmt = connection.Z0("SELECT COUNT(*) > 0 FROM workspec WHERE state NOT IN (2, 3, 5) LIMIT 1");
                    boolean found = false;
                    try {
                        // COUNT(*) > 0 yields a single row whose column 0 is 1 when, say, three
                        // rows match, and 0 when none do; found becomes true only in the first
                        // case and stays false if T0 returns false.
                        if (stmt.T0() && (int) stmt.X(0) != 0) {
                            found = true;
                        }
                    } finally {
                        stmt.close();
                    }
                    return found;
                }
                case 5: {
                    Tb.h sequence = (Tb.h) obj;
                    Ca.i_2.f(sequence, "it");
                    return sequence.iterator();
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
                    na.i_2 value = (na.i_2) obj;
                    return unit;
                }
                case 12: {
                    z0.b_2 value = (z0.b_2) obj;
                    // The b result is taken before the a result, both from value.a, and their
                    // product is returned boxed.
                    float factor = z0.b_2.b(value.a);
                    return z0.b_2.a(value.a) * factor;
                }
                case 13: {
                    w_2.a_2 builder = (q1.a_2.a_3) obj;
                    int ignored = MyPackageReplacedReceiver.a;
                    q1.a_2.d_2 message = q1.a_2.d_2.w().f();
                    // builder.h() runs before builder.b is passed to q1.a_2.B together with the
                    // newly built message.
                    builder.h();
                    q1.a_2.B((q1.a_2) builder.b, message);
                    return unit;
                }
                default: {
                    z_2.b_2 element = (z_2.b_2) obj;
                    return Boolean.FALSE;
                }
            }
        } catch (Throwable thrown) {
            // Any throwable from any kind, checked or not, is rethrown as the same object; the
            // outer throw is never reached because sneakyThrow always throws first.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and checks nothing, and the call site infers T as
        // RuntimeException, so a checked exception leaves without a throws clause.
        throw (T) thrown;
    }
}
