/*
 * Glance widget for a sprint board. The string under SprintKanbanWidget is parsed with columns as
 * the entries key, and each column becomes a side-by-side Column holding its name and its task
 * names, under a bold sprint title.
 */
package com.alribex.timeCompanion.sprintKanban

import android.content.Context
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.padding
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import com.alribex.timeCompanion.GlanceWidgetData
import com.alribex.timeCompanion.savedWidgetData

/**
 * 冲刺看板小组件：显示 Flutter 端保存在 SprintKanbanWidget 的冲刺标题、各列名称及其任务
 */
class SprintKanbanWidget : GlanceAppWidget() {
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            // Read inside provideContent so each save redraws the running session.
            val data = GlanceWidgetData.parse(savedWidgetData(context, "SprintKanbanWidget"), "columns")
            Column(modifier = GlanceModifier.fillMaxSize().background(Color.White).padding(8.dp)) {
                // Null data leaves only the white background.
                if (data != null) {
                    Text(data.title, style = TextStyle(fontWeight = FontWeight.Bold))
                    // Each column gets an equal weight, so three columns take a third of the width
                    // each.
                    Row(modifier = GlanceModifier.fillMaxSize()) {
                        data.entries.forEach { column ->
                            Column(modifier = GlanceModifier.defaultWeight().padding(4.dp)) {
                                Text(column.name, style = TextStyle(fontWeight = FontWeight.Medium))
                                // Items are the plain name strings built by
                                // GlanceWidgetData.parse.
                                column.items.forEach { Text(it) }
                            }
                        }
                    }
                }
            }
        }
    }
}
