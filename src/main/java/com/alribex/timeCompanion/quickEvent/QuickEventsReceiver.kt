package com.alribex.timeCompanion.quickEvent

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.glance.appwidget.GlanceAppWidget
import es.antonborri.home_widget.HomeWidgetBackgroundReceiver
import es.antonborri.home_widget.HomeWidgetGlanceWidgetReceiver

/**
 * QuickEvent 小组件广播接收器
 */
class QuickEventsReceiver : HomeWidgetGlanceWidgetReceiver<QuickEventsWidget>() {
    override val glanceAppWidget: GlanceAppWidget = QuickEventsWidget()

    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        // 首次启用小组件时触发后台任务
        if (context != null) {
            // PendingIntent matching compares the data URI, so this host keeps the request apart
            // from other widgets' background broadcasts that also use request code 0.
            val uri = Uri.parse("timeCompanion://quickEvent")
            val intent = Intent(context, HomeWidgetBackgroundReceiver::class.java)
            intent.data = uri
            intent.action = "es.antonborri.home_widget.action.BACKGROUND"
            val backgroundIntent = PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            backgroundIntent.send()
        }
    }
}
