/*
 * Supplies the rows of a habit list home-screen widget. onCreate reads the widget id and
 * compact-layout flag from the launching intent. onDataSetChanged then loads a JSON string from
 * SharedPreferences, preferring a per-widget key over a shared one, and parses it with
 * HabitListData.parse into the habits list that getCount and getViewAt read by position. Each row
 * is built in one of two layouts and shows a goal progress bar, a Monday-to-Sunday heatmap of the
 * current week, or neither. Each row also gets fill-in intents: the title opens the app, and the
 * button sends a clock-in or timing request carrying the habit id and widget id.
 */
package com.alribex.timeCompanion.habitList

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.alribex.timeCompanion.R

/**
 * 习惯列表 Widget 的数据适配器
 * 为 RemoteViewsService 提供 Widget 中每个列表项的显示内容
 */
class HabitListRemoteViewsFactory(
    private val context: Context,
    private val intent: Intent
) : RemoteViewsService.RemoteViewsFactory {

    /**
     * Replaced as a whole by onDataSetChanged and emptied by onDestroy; getViewAt indexes it
     * directly, so a position outside its size throws.
     */
    var habits: List<HabitItem> = emptyList()
    /**
     * Stays 0 until onCreate runs; it forms the per-widget preferences key and is copied into
     * every click intent.
     */
    var widgetId: Int = 0
    /**
     * Selects both the row layout and which view receives the background-task click intent.
     */
    var compactLayout: Boolean = false

    /**
     * Must run before onDataSetChanged, because the preferences key is built from widgetId; a
     * missing extra gives INVALID_APPWIDGET_ID and a missing flag gives the standard layout.
     */
    override fun onCreate() {
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        compactLayout = intent.getBooleanExtra("use_compact_layout", false)
    }

    /**
     * Reloads habits from the shared preferences file; getCount and getViewAt see the new list
     * only after this returns.
     */
    override fun onDataSetChanged() {
        // 从 SharedPreferences 中读取数据
        val prefs = context.getSharedPreferences(
            "HomeWidgetPreferences",
            Context.MODE_PRIVATE
        )

        // 尝试读取特定 widget 的数据
        val widgetKey = "HabitListWidget_$widgetId"
        // For example, widgetId 42 reads key "HabitListWidget_42".
        var json = prefs.getString(widgetKey, null)

        // 如果找不到特定 widget 的数据，则读取默认数据
        if (json == null) {
            // If the shared key is also absent, json stays null and null is passed to parse.
            json = prefs.getString("HabitListWidget", null)
            Log.d("HabitListFactory", "onDataSetChanged: widgetId=$widgetId 使用默认数据key: HabitListWidget")
        } else {
            Log.d("HabitListFactory", "onDataSetChanged: widgetId=$widgetId 使用特定数据key: $widgetKey")
        }

        val data = HabitListData.parse(json)
        // A null parse result becomes an empty list, so getCount returns 0 and no rows are drawn.
        habits = data?.habits ?: emptyList()
        Log.d("HabitListFactory", "onDataSetChanged: 加载了 ${habits.size} 个习惯项（包含子习惯）")
    }

    override fun onDestroy() {
        // Dropping the list means any later getCount reports 0 until data is loaded again.
        habits = emptyList()
    }

    override fun getCount(): Int = habits.size

    /**
     * Builds one row from habits[position]: it picks the layout, fills the icon, title,
     * last-record time, subtitle and action button, then attaches the two click intents. Every
     * visibility is set explicitly in each branch, so the result depends only on the item and
     * compactLayout.
     */
    override fun getViewAt(position: Int): RemoteViews {
        val habit = habits[position]

        // Two layouts share some view ids (habit_title, subtitle_container, goal and heatmap
        // views), which lets the goal and heatmap code below be almost identical in both branches.
        val layoutId = if (compactLayout) {
            R.layout.widget_habit_list_item_compact
        } else {
            R.layout.widget_habit_list_item
        }

        val views = RemoteViews(context.packageName, layoutId)

        // 记录习惯信息以便调试
        Log.d("HabitListFactory", "getViewAt[$position] - id: ${habit.id}, title: ${habit.title}, isSubHabit: ${habit.isSubHabit}, useCompactLayout: $compactLayout")

        // 将所有属性提取为局部变量
        val id = habit.id
        val title = habit.title
        val showIcon = habit.showIcon
        val isClockIn = habit.isClockIn
        val colorHex = habit.colorHex
        val hasGoal = habit.hasGoal
        val goal = habit.goal
        val lastRecordTime = habit.lastRecordTime
        val heatmap = habit.heatmap
        val useCompactLayout = compactLayout

        // 解析颜色
        val color = try {
            Color.parseColor(colorHex)
        } catch (_: Exception) {
            Color.parseColor("#007AFF")
        }


        // Compact branch: tinted status icon, title, optional time, a tinted add button and the
        // subtitle.
        if (useCompactLayout) {
            // 紧凑型布局处理
            if (isClockIn) {
                // Exactly one of the two compact icons is visible, chosen by isClockIn, and it is
                // tinted with the habit color.
                views.setViewVisibility(R.id.compact_habit_icon, View.VISIBLE)
                views.setViewVisibility(R.id.compact_habit_check_icon, View.GONE)
                views.setInt(R.id.compact_habit_icon, "setColorFilter", color)
            } else {
                views.setViewVisibility(R.id.compact_habit_icon, View.GONE)
                views.setViewVisibility(R.id.compact_habit_check_icon, View.VISIBLE)
                views.setInt(R.id.compact_habit_check_icon, "setColorFilter", color)
            }

            // 设置习惯名称
            views.setTextViewText(R.id.habit_title, title)

            // 设置最近记录时间
            if (lastRecordTime != null) {
                // formatRelativeTime returns an empty string for unparsable input, in which case
                // the view stays visible but shows nothing.
                views.setTextViewText(R.id.habit_last_record, formatRelativeTime(lastRecordTime))
                views.setViewVisibility(R.id.habit_last_record, View.VISIBLE)
            } else {
                views.setViewVisibility(R.id.habit_last_record, View.GONE)
            }

            // 设置加号按钮
            if (showIcon) {
                // The container, the add button and the icon button are all shown together, so
                // hiding the container alone hides the whole group.
                views.setViewVisibility(R.id.compact_add_button_container, View.VISIBLE)
                views.setViewVisibility(R.id.compact_add_button, View.VISIBLE)
                views.setViewVisibility(R.id.habit_icon_button, View.VISIBLE)
                views.setInt(R.id.compact_add_button, "setColorFilter", color)

                // 设置加号/减号图标
                val iconRes = if (goal?.operator == "lessOrEqual") {
                    if (isClockIn) R.drawable.plug_red3_fill else R.drawable.minus_canle_red3
                } else {
                    if (isClockIn) R.drawable.plug_canle else R.drawable.cross_red3
                }
                views.setImageViewResource(R.id.habit_icon_button, iconRes)
                views.setInt(R.id.habit_icon_button, "setColorFilter", Color.WHITE)
            } else {
                // INVISIBLE rather than GONE keeps the container's space, so rows with and without
                // a button keep the same layout.
                views.setViewVisibility(R.id.compact_add_button_container, View.INVISIBLE)
            }

            // 紧凑型布局：设置目标进度（如果有目标）或热力图
            if (hasGoal && goal != null) {
                views.setViewVisibility(R.id.subtitle_container, View.VISIBLE)
                views.setViewVisibility(R.id.goal_progress_layout, View.VISIBLE)
                views.setViewVisibility(R.id.heatmap_layout, View.GONE)

                val progress: Double
                val label: String
                val value: String

                // For a lessOrEqual goal the bar shows remaining allowance: target 5 and current 2
                // give available 3, progress 0.6, label "60%", value "3/5". With current 7,
                // available is -2, progress is clamped to 0 and the value reads "-2/5".
                if (goal.operator == "lessOrEqual") {
                    // 负向目标：计算还能记录多少（剩余空间）
                    val available = goal.target - goal.current
                    progress = (available / goal.target).coerceIn(0.0, 1.0)
                    label = "${(progress * 100).toInt()}%"
                    value = "${formatNumber(available)}/${formatNumber(goal.target)}"
                } else {
                    // 正向目标：显示已完成进度
                    progress = minOf(goal.progress, 1.0)
                    label = "${(goal.progress * 100).toInt()}%"
                    value = "${formatNumber(goal.current)}/${formatNumber(goal.target)}"
                }

                views.setTextViewText(R.id.goal_label, label)
                views.setTextViewText(R.id.goal_value, value)

                // 设置横向进度条
                views.setInt(R.id.goal_progress, "setImageLevel", (progress * 10000).toInt())

                // 在 try-catch 中处理颜色解析
                try {
                    val progressColor = Color.parseColor(colorHex)
                    // Below 0.45 the value text takes the habit color and from 0.45 up it is
                    // white; for example 0.44 is colored and 0.45 is white.
                    val valueColor = if (progress < 0.45) progressColor else Color.WHITE
                    views.setTextColor(R.id.goal_value, valueColor)
                    views.setInt(R.id.goal_progress, "setColorFilter", progressColor)
                } catch (e: Exception) {
                    views.setTextColor(R.id.goal_value, Color.WHITE)
                    views.setInt(R.id.goal_progress, "setColorFilter", Color.parseColor("#007AFF"))
                }
            } else if (!hasGoal && heatmap != null) {
                // 紧凑型：无目标，显示每周热力图
                views.setViewVisibility(R.id.subtitle_container, View.VISIBLE)
                views.setViewVisibility(R.id.goal_progress_layout, View.GONE)
                views.setViewVisibility(R.id.heatmap_layout, View.VISIBLE)

                val defaultHeatmapColor = context.resources.getColor(R.color.widget_heatmap_empty, context.theme)

                // The three id lists are parallel: index 0 is Monday and index 6 is Sunday, for
                // the cell, the today marker and the value text.
                val dayGridIds = listOf(
                    R.id.heatmap_day_1_grid, R.id.heatmap_day_2_grid,
                    R.id.heatmap_day_3_grid, R.id.heatmap_day_4_grid,
                    R.id.heatmap_day_5_grid, R.id.heatmap_day_6_grid,
                    R.id.heatmap_day_7_grid
                )

                val todayIndicatorIds = listOf(
                    R.id.heatmap_day_1_today, R.id.heatmap_day_2_today,
                    R.id.heatmap_day_3_today, R.id.heatmap_day_4_today,
                    R.id.heatmap_day_5_today, R.id.heatmap_day_6_today,
                    R.id.heatmap_day_7_today
                )

                // 数值显示的TextView ID列表
                val dayValueIds = listOf(
                    R.id.heatmap_day_1_value, R.id.heatmap_day_2_value,
                    R.id.heatmap_day_3_value, R.id.heatmap_day_4_value,
                    R.id.heatmap_day_5_value, R.id.heatmap_day_6_value,
                    R.id.heatmap_day_7_value
                )

                // 获取本周的日期范围
                val today = java.util.Calendar.getInstance()
                // 计算今天是本周的第几天（1-7，周一到周日）
                val currentDayOfWeek = today.get(java.util.Calendar.DAY_OF_WEEK) // 1=周日, 2=周一, ..., 7=周六
                // 将周日转为7（因为我们要从周一开始）
                val todayIndex = if (currentDayOfWeek == java.util.Calendar.SUNDAY) 7 else currentDayOfWeek - 1

                // 计算本周一到周日的日期
                val weekStart = java.util.Calendar.getInstance()
                // On a Thursday, todayIndex is 4 and three days are subtracted to reach Monday.
                // The time of day is kept, but only the date is used for the keys.
                weekStart.add(java.util.Calendar.DAY_OF_YEAR, -(todayIndex - 1)) // 回到本周的周一
                try {
                    val colorInt = Color.parseColor(colorHex)

                    // 遍历本周每一天，设置颜色透明度
                    for (dayIndex in dayGridIds.indices) {
                        val currentDay = dayIndex + 1  // 1-7

                        // 计算这一天的日期
                        val dayDate = weekStart.clone() as java.util.Calendar
                        // The clone keeps weekStart fixed, so each iteration adds dayIndex days to
                        // the same Monday.
                        dayDate.add(java.util.Calendar.DAY_OF_YEAR, dayIndex)
                        // Keys must match dailyValues exactly in yyyy-MM-dd form; Locale.US keeps
                        // the digits Western. A missing date counts as 0.0.
                        val dateKey = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(dayDate.time)

                        val isToday = currentDay == todayIndex
                        val value = heatmap.dailyValues[dateKey] ?: 0.0

                        // 根据活动强度计算透明度
                        val alpha = if (value > 0 && heatmap.maxValue > 0) {
                            val intensity = minOf(value / heatmap.maxValue, 1.0)
                            (255 * intensity).toInt()
                        } else {
                            0
                        }

                        // Small ratios truncate to alpha 0 and show the empty color, even though
                        // the value text below is still shown.
                        val cellColor = if (alpha > 0) {
                            // 创建带透明度的颜色
                            Color.argb(alpha, Color.red(colorInt), Color.green(colorInt), Color.blue(colorInt))
                        } else {
                            defaultHeatmapColor
                        }
                        views.setInt(dayGridIds[dayIndex], "setColorFilter", cellColor)

                        // 设置数值显示
                        // 检查是否有记录
                        if (value > 0) {
                            // Values of 1 or more are truncated, so 2.7 shows "2". Smaller values
                            // show one decimal, so 0.5 shows "0.5" and 0.04 formats to "0.0" and
                            // then becomes "0". String.format follows the default locale's decimal
                            // separator.
                            val displayValue = if (value >= 1) {
                                // 大于等于1，显示整数部分
                                value.toInt().toString()
                            } else {
                                // 小于1，显示1位小数
                                String.format("%.1f", value).replace(".0", "")
                            }

                            views.setTextViewText(dayValueIds[dayIndex], displayValue)
                            views.setTextColor(dayValueIds[dayIndex], Color.WHITE)
                        } else {
                            // Zero, negative or missing values leave the cell with no text.
                            views.setTextViewText(dayValueIds[dayIndex], "")  // 空字符串
                        }

                        // 设置今日标记
                        if (isToday) {
                            // Only the cell at todayIndex shows the marker, tinted with the habit
                            // color.
                            views.setViewVisibility(todayIndicatorIds[dayIndex], View.VISIBLE)
                            views.setInt(todayIndicatorIds[dayIndex], "setColorFilter", colorInt)
                        } else {
                            views.setViewVisibility(todayIndicatorIds[dayIndex], View.GONE)
                        }
                    }
                } catch (e: Exception) {
                    // The color is parsed first inside the try, so a bad colorHex leaves all seven
                    // cells at their layout defaults; an error later in the loop leaves the
                    // remaining cells untouched.
                    Log.e("HabitListFactory", "渲染紧凑型热力图失败: ${e.message}")
                }
            } else {
                // With neither a usable goal nor heatmap data, the whole subtitle area is removed.
                views.setViewVisibility(R.id.subtitle_container, View.GONE)
            }
        } else {
            // 标准布局处理
            // 设置习惯图标文字
            views.setTextViewText(R.id.habit_icon_text, habit.label)
            // Same parse-with-fallback as above, shadowing the outer color inside the standard
            // branch.
            val color = try {
                Color.parseColor(colorHex)
            } catch (_: Exception) {
                Color.parseColor("#007AFF")
            }
            // 设置背景颜色(使用颜色滤镜而不是改变资源)
            views.setInt(R.id.habit_icon_background, "setColorFilter", color)
            // 设置图标文字为白色(便于在彩色背景上显示)
            views.setTextColor(R.id.habit_icon_text, Color.WHITE)

            // 非打卡类型不留边距，打卡类型缩小图标背景
            if (!isClockIn) {
                views.setViewPadding(R.id.habit_icon_background_container, 0, 0, 0, 0)
            } else {
                // 4dp converted to pixels for clock-in habits, e.g. density 2.75 gives 11px, which
                // shrinks the colored icon background inside its container.
                val scaledPadding = (4 * context.resources.displayMetrics.density).toInt()
                views.setViewPadding(R.id.habit_icon_background_container, scaledPadding, scaledPadding, scaledPadding, scaledPadding)
            }


            // 打卡类型显示对号图标
            if (isClockIn) {
                // The check icon appears only for clock-in habits and is tinted with the habit
                // color.
                views.setViewVisibility(R.id.habit_icon_check, View.VISIBLE)
                // 设置对号图标颜色，与主色一致
                views.setInt(R.id.habit_icon_check, "setColorFilter", color)
            } else {
                // 非打卡类型:隐藏对号图标
                views.setViewVisibility(R.id.habit_icon_check, View.GONE)
            }

            // 设置标题
            views.setTextViewText(R.id.habit_title, title)

            // 设置最新记录时间
            if (lastRecordTime != null) {
                // The time text and its icon are shown or hidden together, and both are tinted the
                // same gray.
                views.setTextViewText(R.id.habit_last_record, formatRelativeTime(lastRecordTime))
                views.setViewVisibility(R.id.habit_last_record, View.VISIBLE)
                // 显示记录时间图标
                views.setViewVisibility(R.id.habit_last_record_icon, View.VISIBLE)
                // 设置时间文字和图标的灰色
                val grayColor = Color.parseColor("#999999")
                views.setTextColor(R.id.habit_last_record, grayColor)
                views.setInt(R.id.habit_last_record_icon, "setColorFilter", grayColor)
            } else {
                views.setViewVisibility(R.id.habit_last_record, View.GONE)
                views.setViewVisibility(R.id.habit_last_record_icon, View.GONE)
            }

            // 设置副标题：有目标显示进度，无目标显示每周热力图
            if (hasGoal && goal != null) {
                // Same goal handling as the compact branch, including the 0.45 text-color
                // threshold and the uncapped label.
                views.setViewVisibility(R.id.subtitle_container, View.VISIBLE)
                views.setViewVisibility(R.id.goal_progress_layout, View.VISIBLE)
                views.setViewVisibility(R.id.heatmap_layout, View.GONE)

                val progress: Double
                val label: String
                val value: String

                if (goal.operator == "lessOrEqual") {
                    // 负向目标：计算还能记录多少（剩余空间）
                    val available = goal.target - goal.current
                    progress = (available / goal.target).coerceIn(0.0, 1.0)
                    label = "${(progress * 100).toInt()}%"
                    value = "${formatNumber(available)}/${formatNumber(goal.target)}"
                } else {
                    // 正向目标：显示已完成进度
                    progress = minOf(goal.progress, 1.0)
                    label = "${(goal.progress * 100).toInt()}%"
                    value = "${formatNumber(goal.current)}/${formatNumber(goal.target)}"
                }

                views.setTextViewText(R.id.goal_label, label)
                views.setTextViewText(R.id.goal_value, value)

                // 设置横向进度条
                // 设置进度条图片的级别 (0-10000)
                views.setInt(R.id.goal_progress, "setImageLevel", (progress * 10000).toInt())

                // 在 try-catch 中处理颜色解析
                try {
                    val progressColor = Color.parseColor(colorHex)
                    val valueColor = if (progress < 0.45) progressColor else Color.WHITE
                    views.setTextColor(R.id.goal_value, valueColor)
                    views.setInt(R.id.goal_progress, "setColorFilter", progressColor)
                } catch (e: Exception) {
                    views.setTextColor(R.id.goal_value, Color.WHITE)
                    views.setInt(R.id.goal_progress, "setColorFilter", Color.parseColor("#007AFF"))
                }
            } else if (!hasGoal && heatmap != null) {
                // 无目标：显示每周热力图（周一到周日，标记今日）
                views.setViewVisibility(R.id.subtitle_container, View.VISIBLE)
                views.setViewVisibility(R.id.goal_progress_layout, View.GONE)  // 隐藏目标进度
                views.setViewVisibility(R.id.heatmap_layout, View.VISIBLE)  // 显示热力图

                // 空白格子颜色
                val defaultHeatmapColor = context.resources.getColor(R.color.widget_heatmap_empty, context.theme)

                val dayGridIds = listOf(
                    R.id.heatmap_day_1_grid,
                    R.id.heatmap_day_2_grid,
                    R.id.heatmap_day_3_grid,
                    R.id.heatmap_day_4_grid,
                    R.id.heatmap_day_5_grid,
                    R.id.heatmap_day_6_grid,
                    R.id.heatmap_day_7_grid
                )

                val todayIndicatorIds = listOf(
                    R.id.heatmap_day_1_today,
                    R.id.heatmap_day_2_today,
                    R.id.heatmap_day_3_today,
                    R.id.heatmap_day_4_today,
                    R.id.heatmap_day_5_today,
                    R.id.heatmap_day_6_today,
                    R.id.heatmap_day_7_today
                )

                // 数值显示的TextView ID列表
                val dayValueIds = listOf(
                    R.id.heatmap_day_1_value, R.id.heatmap_day_2_value,
                    R.id.heatmap_day_3_value, R.id.heatmap_day_4_value,
                    R.id.heatmap_day_5_value, R.id.heatmap_day_6_value,
                    R.id.heatmap_day_7_value
                )

                // 获取本周的日期范围
                val today = java.util.Calendar.getInstance()
                // 计算今天是本周的第几天（1-7，周一到周日）
                val currentDayOfWeek = today.get(java.util.Calendar.DAY_OF_WEEK) // 1=周日, 2=周一, ..., 7=周六
                // 将周日转为7（因为我们要从周一开始）
                val todayIndex = if (currentDayOfWeek == java.util.Calendar.SUNDAY) 7 else currentDayOfWeek - 1

                // In the standard layout, a maxValue of exactly 0 paints all cells empty and
                // clears their text. The today marker is still tinted, unless colorHex fails to
                // parse, in which case all markers are hidden.
                if (heatmap.maxValue == 0.0) {
                    // 没有数据，显示默认系统色
                    // 使用习惯主色作为今日标记色
                    try {
                        val colorInt = Color.parseColor(colorHex)
                        dayGridIds.forEachIndexed { index, gridId ->
                            views.setInt(gridId, "setColorFilter", defaultHeatmapColor)
                            // 清空数值文字
                            views.setTextViewText(dayValueIds[index], "")
                            val isToday = index + 1 == todayIndex
                            if (isToday) {
                                views.setViewVisibility(todayIndicatorIds[index], View.VISIBLE)
                                views.setInt(todayIndicatorIds[index], "setColorFilter", colorInt)
                            } else {
                                views.setViewVisibility(todayIndicatorIds[index], View.GONE)
                            }
                        }
                    } catch (e: Exception) {
                        dayGridIds.forEachIndexed { index, gridId ->
                            views.setInt(gridId, "setColorFilter", defaultHeatmapColor)
                            // 清空数值文字
                            views.setTextViewText(dayValueIds[index], "")
                            views.setViewVisibility(todayIndicatorIds[index], View.GONE)
                        }
                    }
                } else {
                    // 有数据，计算每天的颜色深浅

                    // 计算本周一到周日的日期
                    val weekStart = java.util.Calendar.getInstance()
                    // Same Monday calculation as in the compact branch.
                    weekStart.add(java.util.Calendar.DAY_OF_YEAR, -(todayIndex - 1)) // 回到本周的周一

                    try {
                        val colorInt = Color.parseColor(colorHex)

                        // 遍历本周每一天
                        for (dayIndex in dayGridIds.indices) {
                            val currentDay = dayIndex + 1  // 1-7

                            // 计算这一天的日期
                            val dayDate = weekStart.clone() as java.util.Calendar
                            dayDate.add(java.util.Calendar.DAY_OF_YEAR, dayIndex)
                            val dateKey = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(dayDate.time)

                            val isToday = currentDay == todayIndex  // 动态判断"今天"的位置

                            // 获取这一天的活动强度
                            val value = heatmap.dailyValues[dateKey] ?: 0.0

                            // 根据最大值计算透明度
                            val alpha = if (value > 0) {
                                val intensity = minOf(value / heatmap.maxValue, 1.0)
                                (255 * intensity).toInt()
                            } else {
                                0
                            }

                            val cellColor = if (alpha > 0) {
                                // 创建带透明度的主色调
                                Color.argb(alpha, Color.red(colorInt), Color.green(colorInt), Color.blue(colorInt))
                            } else {
                                defaultHeatmapColor
                            }
                            views.setInt(dayGridIds[dayIndex], "setColorFilter", cellColor)

                            // 检查是否有记录
                            if (value > 0) {
                                val displayValue = if (value >= 1) {
                                    // 大于等于1，显示整数部分
                                    value.toInt().toString()
                                } else {
                                    // 小于1，显示1位小数
                                    String.format("%.1f", value).replace(".0", "")
                                }

                                views.setTextViewText(dayValueIds[dayIndex], displayValue)
                                views.setTextColor(dayValueIds[dayIndex], Color.WHITE)
                            } else {
                                views.setTextViewText(dayValueIds[dayIndex], "")  // 空字符串
                            }

                            // 设置今日标记
                            if (isToday) {
                                views.setViewVisibility(todayIndicatorIds[dayIndex], View.VISIBLE)
                                views.setInt(todayIndicatorIds[dayIndex], "setColorFilter", colorInt)
                            } else {
                                views.setViewVisibility(todayIndicatorIds[dayIndex], View.GONE)
                            }
                        }
                    } catch (e: Exception) {
                        // A failure logs the message and keeps whatever cells were already set.
                        Log.e("HabitListFactory", "渲染热力图失败: ${e.message}")
                    }
                }
            } else {
                views.setViewVisibility(R.id.subtitle_container, View.GONE)
            }

            // 设置图标按钮
            if (showIcon) {
                views.setViewVisibility(R.id.habit_icon_button, View.VISIBLE)
                // Same four-way drawable choice as the compact button, but tinted with the habit
                // color instead of white; a parse failure leaves the drawable untinted.
                val iconRes = if (goal?.operator == "lessOrEqual") {
                    if (isClockIn) R.drawable.plug_red3_fill else R.drawable.minus_canle_red3
                } else {
                    if (isClockIn) R.drawable.plug_canle else R.drawable.cross_red3
                }
                views.setImageViewResource(R.id.habit_icon_button, iconRes)
                try {
                    views.setInt(R.id.habit_icon_button, "setColorFilter", Color.parseColor(colorHex))
                } catch (_: Exception) {
                }
            } else {
                // INVISIBLE keeps the button's space so titles stay aligned across rows.
                views.setViewVisibility(R.id.habit_icon_button, View.INVISIBLE)
            }
        }

        // 点击标题区域打开 app
        val openAppFillInIntent = Intent().apply {
            // Fill-in intents take effect only when merged with the list's pending intent
            // template; this one carries the open-app action, a fixed url and the widget id.
            action = "com.alribex.timeCompanion.habitList.OPEN_APP"
            putExtra("url", "homeWidget://openhabitlist")
            putExtra("widgetId", widgetId)
        }

        // Only the title container opens the app; the button below has its own intent.
        views.setOnClickFillInIntent(R.id.habit_title_container, openAppFillInIntent)

        // 点击图标按钮执行打卡或计时操作
        val backgroundFillInIntent = Intent().apply {
            action = "com.alribex.timeCompanion.habitList.BACKGROUND_TASK"
            val operation = if (isClockIn) "clockIn" else "timing"
            putExtra("url", "homeWidget://habitList?habitId=$id&operation=$operation")
            putExtra("widgetId", widgetId)
        }

        // 根据布局类型点击不同的按钮
        if (useCompactLayout) {
            // 紧凑型布局：点击加号按钮容器
            views.setOnClickFillInIntent(R.id.compact_add_button_container, backgroundFillInIntent)
        } else {
            // 标准布局：点击图标按钮
            views.setOnClickFillInIntent(R.id.habit_icon_button, backgroundFillInIntent)
        }

        // The returned views are built fresh for each call; nothing is cached between positions.
        return views
    }

    /**
     * Returning null lets the widget host show its default loading view.
     */
    override fun getLoadingView(): RemoteViews? = null
    /**
     * Two view types match the two item layouts; a single factory uses only one of them, fixed by
     * compactLayout.
     */
    override fun getViewTypeCount(): Int = 2  // 支持标准型和紧凑型
    /**
     * The item id is the position, so a row's id follows its place in the list, not the habit id.
     */
    override fun getItemId(position: Int): Long = position.toLong()
    override fun hasStableIds(): Boolean = true

    companion object {
        /**
         * Whole numbers drop the decimal, so 3.0 gives "3" and -2.0 gives "-2". Others round to
         * one place in the default locale, so 2.26 gives "2.3".
         */
        private fun formatNumber(value: Double): String {
            return if (value % 1.0 == 0.0) {
                value.toInt().toString()
            } else {
                String.format("%.1f", value)
            }
        }

        /**
         * Parses a local "yyyy-MM-dd'T'HH:mm:ss" timestamp and returns the largest whole unit
         * elapsed in the app's Chinese wording; any parse error yields an empty string.
         * SimpleDateFormat.parse reads from the start and may ignore trailing text such as
         * fractional seconds.
         */
        private fun formatRelativeTime(dateString: String): String {
            return try {
                val sdf = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.getDefault())
                // 按本地时区解析
                sdf.timeZone = java.util.TimeZone.getDefault()
                val date = sdf.parse(dateString)
                if (date != null) {
                    val now = System.currentTimeMillis()
                    val diff = now - date.time

                    // Integer division truncates each unit: 90 minutes gives hours 1 and "1小时前",
                    // while 47 hours gives days 1. A diff under a minute, or a future time giving
                    // a negative diff, falls to "刚刚".
                    val seconds = diff / 1000
                    val minutes = seconds / 60
                    val hours = minutes / 60
                    val days = hours / 24

                    when {
                        days > 0 -> "${days}天前"
                        hours > 0 -> "${hours}小时前"
                        minutes > 0 -> "${minutes}分钟前"
                        else -> "刚刚"
                    }
                } else {
                    ""
                }
            } catch (_: Exception) {
                ""
            }
        }
    }
}
