/*
 * Forwards Android lifecycle events to AppLifecycleHandler: ON_START calls onMoveToForeground and
 * ON_STOP calls onMoveToBackground, and every other event is ignored.
 */
package com.qonversion.android.sdk.internal;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle.Event;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppLifecycleHandler_LifecycleAdapter implements GeneratedAdapter {
    final AppLifecycleHandler mReceiver;

    AppLifecycleHandler_LifecycleAdapter(AppLifecycleHandler receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // Calls flagged onAny return at once, because the receiver reacts only to the two specific
        // events.
        if (onAny) {
            return;
        }

        if (event == Event.ON_START) {
            // Without a logger the call always goes through; with one, approveCall decides, keyed
            // by the method name and the value 1.
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                this.mReceiver.onMoveToForeground();
            }

            return;
        }

        if (event == Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onMoveToBackground", 1)) {
                this.mReceiver.onMoveToBackground();
            }

        }
    }
}
