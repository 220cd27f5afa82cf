/*
 * Draws each instance of the habit list home-screen widget and clears its stored keys when the
 * widget is removed. onUpdate and onAppWidgetOptionsChanged both read the per-widget JSON config
 * under widget_config_<id> and pick three or four cells from the widget's minimum width. Both then
 * pass the result to WidgetUpdater. WidgetUpdater chooses a layout, sets the title, and binds the
 * list to HabitListWidgetService. It also wires click PendingIntents that route through
 * HabitListReceiver or open the configure activity. Config and list data are keyed by widget id in
 * the HomeWidgetPreferences store.
 */
package com.alribex.timeCompanion.habitList

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.RemoteViews

import com.alribex.timeCompanion.R

import es.antonborri.home_widget.HomeWidgetProvider

/**
 * 习惯列表小组件提供者
 * 基于 HomeWidgetProvider
 */
class HabitListWidgetProvider : HomeWidgetProvider() {

    /**
     * 根据widget宽度计算应该显示的单元格数量
     * @param appWidgetOptions 小组件选项
     * @return 单元格数量 (3或4)
     */
    private fun calculateCellCount(appWidgetOptions: Bundle): Int {
        // A missing width reads as 0 and so gives 3 cells; for example a minWidth of 250 gives 4
        // and 249 gives 3.
        val minWidthDp = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0)
        return when {
            minWidthDp >= 250 -> 4  // 250dp及以上显示4个单元格
            else -> 3              // 小于250dp显示3个单元格
        }.also {
            Log.d("HabitListWidget", "minWidth=$minWidthDp, calculated cells=$it")
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        widgetData: SharedPreferences
    ) {
        // 遍历每个小组件实例
        for (appWidgetId in appWidgetIds) {
            // 从 SharedPreferences 读取该小组件的配置
            val configKey = "widget_config_$appWidgetId"
            // A widget with no saved config keeps an empty title and empty filters; WidgetUpdater
            // then takes the title from the list data.
            val configJson = widgetData.getString(configKey, null)

            var widgetTitle = ""
            var habitTypeFilter = ""
            var tagFilter = ""

            // 解析配置，如果没有配置或解析失败则使用空值
            if (configJson != null) {
                try {
                    val json = org.json.JSONObject(configJson)
                    widgetTitle = json.optString("widgetTitle", "")
                    // The "all" defaults apply only when a config exists but lacks the key; with
                    // no config, the filters stay empty strings.
                    habitTypeFilter = json.optString("habitTypeFilter", "all")
                    tagFilter = json.optString("tagFilter", "all")
                    json.optString("subHabitDisplay", "all")
                    if (json.has("backgroundColor")) json.getInt("backgroundColor")
                } catch (e: Exception) {
                    // A malformed config resets all three values, so the widget still draws with
                    // empty values rather than half-parsed ones.
                    e.printStackTrace()
                    widgetTitle = ""
                    habitTypeFilter = ""
                    tagFilter = ""
                }
            }

            // 获取小组件的宽度并计算单元格数量
            val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
            // The width is read from the current options on every update, so the layout follows
            // the size the launcher reports now.
            val cellCount = calculateCellCount(options)
            Log.d("HabitListWidget", "widgetId=$appWidgetId, widthCells=$cellCount")

            // 更新小组件显示
            WidgetUpdater.updateWidget(context, appWidgetManager, appWidgetId, widgetTitle, habitTypeFilter, tagFilter, cellCount)
        }
    }

    /**
     * Runs when the widget is resized; newOptions carries the new width, so the layout can switch
     * between compact and two-column without waiting for onUpdate.
     */
    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)

        // 重新获取配置并更新
        val prefs = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE)
        val configKey = "widget_config_$appWidgetId"
        // This reads the same config key as onUpdate, but from prefs opened here because this
        // callback gets no widgetData. On a parse error, any fields assigned before the failure
        // keep their values.
        val configJson = prefs.getString(configKey, null)

        var widgetTitle = ""
        var habitTypeFilter = ""
        var tagFilter = ""

        if (configJson != null) {
            try {
                val json = org.json.JSONObject(configJson)
                widgetTitle = json.optString("widgetTitle", "")
                habitTypeFilter = json.optString("habitTypeFilter", "all")
                tagFilter = json.optString("tagFilter", "all")
                if (json.has("backgroundColor")) json.getInt("backgroundColor")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // 重新计算单元格数量并更新显示
        val cellCount = calculateCellCount(newOptions)
        Log.d("HabitListWidget", "onAppWidgetOptionsChanged: widgetId=$appWidgetId, widthCells=$cellCount")
        WidgetUpdater.updateWidget(context, appWidgetManager, appWidgetId, widgetTitle, habitTypeFilter, tagFilter, cellCount)
    }

    /**
     * Removes both keys for each deleted id, the config and the per-widget list data, so storage
     * keeps no entries for widgets that no longer exist.
     */
    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        val prefs = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE)
        val editor = prefs.edit()

        Log.d("HabitListWidget", "${appWidgetIds.size} 个小组件的数据")

        for (appWidgetId in appWidgetIds) {
            // 删除小组件配置
            val configKey = "widget_config_$appWidgetId"
            // contains is checked before remove only so the log shows whether the key existed.
            val configExists = prefs.contains(configKey)
            editor.remove(configKey)
            Log.d("HabitListWidget", "删除小组件配置: $configKey$configExists)")

            // 删除小组件数据
            val dataKey = "HabitListWidget_$appWidgetId"
            val dataExists = prefs.contains(dataKey)
            editor.remove(dataKey)
            Log.d("HabitListWidget", "删除小组件数据: $dataKey$dataExists)")
        }

        // A single synchronous commit after the loop applies all removals at once and reports
        // whether the write succeeded.
        val success = editor.commit()
        Log.d("HabitListWidget", "删除操作完成，成功: $success")
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        Log.d("HabitListWidget", "所有习惯列表小组件已被删除")
    }

    /**
     * 小组件更新工具类
     */
    object WidgetUpdater {

        /**
         * 更新单个小组件实例
         */
        fun updateWidget(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            widgetTitle: String,
            habitTypeFilter: String,
            tagFilter: String,
            cellCount: Int
        ) {
            // 根据cellCount选择布局
            // cellCount >= 4: 2列布局 (big_compact)
            // cellCount < 4: 紧凑布局 (compact)
            val useTwoColumnLayout = cellCount >= 4
            // For example, cellCount 4 selects big_compact with the list
            // widget_habit_list_overflow, and 3 selects compact with widget_habit_list_compact.
            // This layout choice must stay paired with the list id chosen below.
            val layoutId = if (useTwoColumnLayout) {
                R.layout.widget_habit_list_big_compact  // 2列布局
            } else {
                R.layout.widget_habit_list_compact     // 紧凑布局
            }

            Log.d("HabitListWidget", "updateWidget: widgetId=$appWidgetId, widthCells=$cellCount, useTwoColumnLayout=$useTwoColumnLayout")

            // The RemoteViews is built from scratch on every call, so every text, background and
            // click binding below has to be set each time.
            val views = RemoteViews(context.packageName, layoutId)

            // 从 SharedPreferences 读取该小组件的数据（使用 appWidgetId 作为 key）
            val prefs = context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE)
            // 优先使用 HabitListWidget_{appWidgetId}，如果不存在则使用默认的 HabitListWidget
            val widgetDataKey = "HabitListWidget_$appWidgetId"
            // Per-widget data wins; only when it is absent is the shared HabitListWidget key used,
            // and that value may also be null.
            var widgetDataJson = prefs.getString(widgetDataKey, null)
            if (widgetDataJson == null) {
                // 如果 widget 特定的数据不存在，使用默认的
                widgetDataJson = prefs.getString("HabitListWidget", null)
                Log.d("HabitListWidget", "widgetId=$appWidgetId 使用默认数据key: HabitListWidget")
            } else {
                Log.d("HabitListWidget", "widgetId=$appWidgetId$widgetDataKey")
            }

            // 解析数据
            val listData = HabitListData.parse(widgetDataJson)

            // 更新标题
            val displayTitle = if (widgetTitle.isNotEmpty()) widgetTitle else listData?.title ?: ""
            // A configured title wins; otherwise the parsed data's title is used, or an empty
            // string when parsing gave null.
            views.setTextViewText(R.id.widget_title, displayTitle)

            // 设置透明背景
            views.setInt(R.id.widget_title_bar, "setBackgroundResource", R.drawable.item_background_transparent)
            views.setInt(R.id.widget_config, "setBackgroundResource", R.drawable.item_background_transparent)

            // 创建列表适配器服务
            val intent = Intent(context, HabitListWidgetService::class.java).apply {
                // The data URI built from the intent's own extras makes intents for different
                // widgets compare unequal, so the system does not reuse one adapter binding across
                // widgets.
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                putExtra("widget_data", widgetDataJson)
                // 标记所用布局
                putExtra("use_compact_layout", useTwoColumnLayout)
                // 为每个widget设置唯一的intent标识
                data = Uri.parse(this.toUri(Intent.URI_INTENT_SCHEME))
            }

            // 确定目标视图ID
            // 根据布局类型选择对应的ListView ID
            val targetListId = if (useTwoColumnLayout) {
                R.id.widget_habit_list_overflow  // 2列布局
            } else {
                R.id.widget_habit_list_compact  // 紧凑布局
            }

            // 使用对应的ListView
            views.setRemoteAdapter(targetListId, intent)
            // The empty view shows whenever the adapter supplies no rows.
            views.setEmptyView(targetListId, R.id.empty_view)

            // 设置模板点击（用于处理所有子项的点击）
            val templateIntent = Intent(context, HabitListReceiver::class.java)
            // The template must be mutable so that per-row fill-in intents can be merged into it.
            // Using appWidgetId as the request code keeps the templates of different widgets
            // apart.
            val clickPendingIntent = PendingIntent.getBroadcast(
                context,
                appWidgetId,  // 使用appWidgetId作为requestCode，确保每个widget的PendingIntent不同
                templateIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
            views.setPendingIntentTemplate(targetListId, clickPendingIntent)

            // 点击标题栏打开应用
            val openAppIntent = Intent(context, HabitListReceiver::class.java).apply {
                action = "com.alribex.timeCompanion.habitList.OPEN_APP"
                putExtra("url", "homeWidget://openhabitlist")
            }
            // Request codes are appWidgetId * 10000 plus 1, 2 or 3 for the title, refresh and
            // config buttons; for example widget 7 uses 70001, 70002 and 70003, which stay
            // distinct from its template code 7.
            views.setOnClickPendingIntent(
                R.id.widget_title_bar,
                PendingIntent.getBroadcast(
                    context,
                    appWidgetId * 10000 + 1,  // 使用唯一的requestCode
                    openAppIntent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            )

            // 设置刷新按钮
            val refreshIntent = Intent(context, HabitListReceiver::class.java).apply {
                action = "com.alribex.timeCompanion.habitList.BACKGROUND_TASK"
                putExtra("url", "homeWidget://habitList?operation=refresh")
                putExtra("widgetId", appWidgetId)
            }
            views.setOnClickPendingIntent(
                R.id.widget_refresh,
                PendingIntent.getBroadcast(
                    context,
                    appWidgetId * 10000 + 2,  // 使用唯一的requestCode
                    refreshIntent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            )
            
            // 刷新按钮同样使用透明背景
            views.setInt(R.id.widget_refresh, "setBackgroundResource", R.drawable.item_background_transparent)

            // 设置配置按钮
            val configIntent = Intent(context, HabitListConfigureActivity::class.java).apply {
                // The id extra tells the configure activity which widget it was opened for.
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            }
            views.setOnClickPendingIntent(
                R.id.widget_config,
                PendingIntent.getActivity(
                    context,
                    appWidgetId * 10000 + 3,  // 使用唯一的requestCode
                    configIntent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            )

            // 使用appWidgetManager更新，确保使用正确的appWidgetId
            appWidgetManager.updateAppWidget(appWidgetId, views)

            // 通知RemoteViewsFactory数据已更改
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, targetListId)
        }
    }
}
