/*
 * Glance widget listing quick events. It reads the string saved under QuickEventsWidget, parses
 * its items array as the entries, and draws the title in bold above one line per event name.
 */
package com.alribex.timeCompanion.quickEvent

import android.content.Context
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.layout.Column
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.padding
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import com.alribex.timeCompanion.GlanceWidgetData
import com.alribex.timeCompanion.savedWidgetData

/**
 * 快速事件小组件：显示 Flutter 端保存在 QuickEventsWidget 的标题和各快速事件名称
 */
class QuickEventsWidget : GlanceAppWidget() {
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            // Reading inside provideContent makes a later save recompose the running session. The
            // items nested in each entry are not drawn.
            val data = GlanceWidgetData.parse(savedWidgetData(context, "QuickEventsWidget"), "items")
            Column(modifier = GlanceModifier.fillMaxSize().background(Color.White).padding(8.dp)) {
                // With nothing saved or a malformed string, the white column stays empty instead
                // of showing an error.
                if (data != null) {
                    Text(data.title, style = TextStyle(fontWeight = FontWeight.Bold))
                    data.entries.forEach { Text(it.name) }
                }
            }
        }
    }
}
