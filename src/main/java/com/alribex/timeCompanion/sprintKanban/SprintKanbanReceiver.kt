package com.alribex.timeCompanion.sprintKanban

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.glance.appwidget.GlanceAppWidget
import es.antonborri.home_widget.HomeWidgetBackgroundReceiver
import es.antonborri.home_widget.HomeWidgetGlanceWidgetReceiver

/**
 * Sprint Kanban 小组件广播接收器
 */
class SprintKanbanReceiver : HomeWidgetGlanceWidgetReceiver<SprintKanbanWidget>() {
    override val glanceAppWidget: GlanceAppWidget = SprintKanbanWidget()

    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        // 首次启用小组件时触发后台任务
        if (context != null) {
            val uri = Uri.parse("timeCompanion://sprintKanban")
            val intent = Intent(context, HomeWidgetBackgroundReceiver::class.java)
            intent.data = uri
            intent.action = "es.antonborri.home_widget.action.BACKGROUND"
            val backgroundIntent = PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            // The PendingIntent only carries this one send; with FLAG_UPDATE_CURRENT and code 0,
            // an existing one with the same URI is reused rather than duplicated.
            backgroundIntent.send()
        }
    }
}
