/*
 * Maps one argument to a result according to the kind fixed at construction. Kind 0 reports a
 * finished export: it logs the path as transformed by B4.a_2.p at INFO level, then sends it as a
 * "logsExported" event when the shared channel is set. Kind 1 builds a "media_type = " description
 * from an Integer, and the remaining kinds cast their argument and return x_2.a.
 */
package app.lambdas;

import com.blackbox.plog.pLogs.PLog;
import com.blackbox.plog.pLogs.models.LogLevel;

import na.x_2;

import unnamed.b0_2;

public final class LogPathExportCallback implements Ba.l_2 {
    public final int kind;
    public LogPathExportCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        x_2 unit = x_2.a;
        switch (this.kind){
            case 0: {
                String path = (String) obj;
                PLog log = PLog.INSTANCE;
                Ca.i_2.c(path);
                log.logThis("FlutterLogsPlugin", "exportAllFileLogs", b0_2.h("DataLog Path: ", B4.a_2.p(path)), LogLevel.INFO);
                Q8.l_2 channel = LogsChannelHolder.channel;
                // The channel is held in a local for both the check and the send; with no channel,
                // only the log entry is written.
                if (channel != null) {
                    channel.a("logsExported", String.valueOf(B4.a_2.p(path)), null);
                }
                return unit;
            }
            case 1: {
                Integer mediaType = (Integer) obj;
                return b0_2.f(mediaType, "media_type = ");
            }
            case 2: {
                // Kinds 2 through 6 and the default differ only in number; each one throws
                // ClassCastException for a non-null argument of another type.
                na.i_2 value = (na.i_2) obj;
                return unit;
            }
            case 3: {
                na.i_2 value = (na.i_2) obj;
                return unit;
            }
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
            default: {
                na.i_2 value = (na.i_2) obj;
                return unit;
            }
        }
    }
}
