/*
 * Maps one argument to a result, with the behaviour fixed by the kind passed at construction. Kind
 * 0 handles a failed export: it prints and logs the throwable, then forwards its message as a
 * "logsExported" event when the shared channel is set. Kinds 1 and 2 return "?", kind 3 tests for
 * null, kinds 4 to 10 return fixed values, kind 11 returns true, and any other kind reports
 * whether the element is one of three types.
 */
package app.lambdas;

import androidx.glance.appwidget.r_2;

import com.blackbox.plog.pLogs.PLog;
import com.blackbox.plog.pLogs.models.LogLevel;

import l1.z_2;

import n1.y_2;

import na.x_2;

import t1.A_2;

import unnamed.b0_2;

public final class LogExportCallback implements Ba.l_2 {
    public final int kind;
    public LogExportCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        x_2 unit = x_2.a;
        boolean matches = true;
        switch (this.kind){
            case 0: {
                Throwable error = (Throwable) obj;
                Ca.i_2.f(error, "it");
                error.printStackTrace();
                PLog.INSTANCE.logThis("FlutterLogsPlugin", "exportAllFileLogs", b0_2.h("DataLogger Error: ", error.getMessage()), LogLevel.ERROR);
                // Read once into a local, so the null check and the send use the same reference;
                // with no channel the failure is still printed and logged but no event goes out.
                Q8.l_2 channel = LogsChannelHolder.channel;
                if (channel != null) {
                    channel.a("logsExported", error.getMessage(), null);
                }
                return unit;
            }
            case 1: {
                String str = (String) obj;
                Ca.i_2.f(str, "it");
                return "?";
            }
            case 2:
                Ca.i_2.f((String) obj, "it");
                return "?";
            case 3:
                // Yields true for null and false for anything else, so null gives true and "x"
                // gives false.
                return obj != null ? false : matches;
            case 4: {
                na.i_2 value = (na.i_2) obj;
                return unit;
            }
            case 5: {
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
                Void value = (Void) obj;
                return Y.f_2.b;
            }
            case 11: {
                z_2.b_2 element = (z_2.b_2) obj;
                Object ignored = r_2.a_5;
                return true;
            }
            default: {
                z_2.b_2 element = (z_2.b_2) obj;
                // An element of any of the three types keeps matches true; any other element gives
                // false, and so does null, since instanceof is false for null.
                if (!(element instanceof A_2) && !(element instanceof t1.n_2) && !(element instanceof y_2)) {
                    matches = false;
                }
                return matches;
            }
        }
    }
}
