package com.alribex.timeCompanion.todoList

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.util.TypedValue
import android.widget.RemoteViews
import com.alribex.timeCompanion.R
import es.antonborri.home_widget.HomeWidgetProvider
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Todo List Widget Provider
 * 显示待办事项列表的小组件
 */
class TodoListWidgetProvider : HomeWidgetProvider() {

    /**
     * preferences is the store home_widget passes in; per-widget config is read from it under
     * widget_config_<id>, while list data is read from the HomeWidgetPreferences file by name.
     */
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
        preferences: SharedPreferences
    ) {
        // Each id is built and pushed on its own, and a bad config only resets that widget to
        // defaults.
        appWidgetIds.forEach { widgetId ->
            // 获取该小组件的配置（包括背景颜色、隐藏项目选项和容器ID）
            val configStr = preferences.getString("widget_config_$widgetId", null)
            // null means no custom colour; it selects the default drawables later and is sent to
            // the service as 0 plus a has_background_color flag.
            var backgroundColor: Int? = null
            var hideProjects = false
            // With no stored config the widget shows the today container with projects visible.
            var containerId = "today" // 默认今天视图
            
            if (configStr != null) {
                try {
                    val config = JSONObject(configStr)
                    // Keys are read one at a time, so a failure partway can leave containerId
                    // already changed; e.g. {"containerId":"inbox","backgroundColor":"red"} sets
                    // inbox, then getInt throws, and the catch puts all three values back to their
                    // defaults.
                    containerId = config.optString("containerId", "today")
                    hideProjects = config.optBoolean("hideProjects", false)
                    if (config.has("backgroundColor")) {
                        // Stored as a packed ARGB Int; alpha is accepted but only the RGB channels
                        // drive the contrast checks below.
                        backgroundColor = config.getInt("backgroundColor")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // 解析失败时恢复默认配置
                    hideProjects = false
                    backgroundColor = null
                    containerId = "today"
                }
            }
            
            // All view settings are applied inside this apply block; nothing reaches the screen
            // until updateAppWidget below.
            val views = RemoteViews(context.packageName, R.layout.todo_list_widget).apply {

                // 获取当前widget的标题数据
                val prefs = context.getSharedPreferences(
                    "HomeWidgetPreferences",
                    Context.MODE_PRIVATE
                )
                // 根据 containerId 读取对应的 WidgetData
                val dataKey = "TodoListWidget_${containerId}"
                // Data is keyed by container, not by widget id, so two widgets showing the same
                // container read the same JSON; the raw string is also forwarded to the list
                // service.
                val jsonString = prefs.getString(dataKey, null)
                
                // WidgetData.parse takes the possibly null string and returns a nullable result; a
                // null result or a missing header item leads to the fallback title at the end of
                // this chain.
                val widgetData = WidgetData.parse(jsonString)
                widgetData?.item?.let { headerItem ->
                    setTextViewText(R.id.widget_title, headerItem.name)
                    
                    // 根据容器ID显示不同的图标
                    when (containerId) {
                        "inbox" -> {
                            // 收集箱视图：隐藏进度条，显示Material图标
                            setViewVisibility(R.id.widget_title_progress, android.view.View.GONE)
                            // The three fixed containers tint widget_icon and hide the progress
                            // view; every other container does the reverse.
                            setImageViewResource(R.id.widget_icon, R.drawable.ic_inbox_24px)
                            setInt(R.id.widget_icon, "setColorFilter", android.graphics.Color.parseColor("#FF5AC8FA"))
                        }
                        "today" -> {
                            // 今天视图：隐藏进度条，显示Material图标
                            setViewVisibility(R.id.widget_title_progress, android.view.View.GONE)
                            setImageViewResource(R.id.widget_icon, R.drawable.ic_calendar_today_24px)
                            setInt(R.id.widget_icon, "setColorFilter", android.graphics.Color.parseColor("#FFFFCC00"))
                        }
                        "schedule" -> {
                            // 日程视图：隐藏进度条，显示Material图标
                            setViewVisibility(R.id.widget_title_progress, android.view.View.GONE)
                            setImageViewResource(R.id.widget_icon, R.drawable.ic_calendar_month_24px)
                            setInt(R.id.widget_icon, "setColorFilter", android.graphics.Color.parseColor("#FFFF2D55"))
                        }
                        else -> {
                            // 其他容器：按原逻辑显示图标
                            setViewVisibility(R.id.widget_icon, android.view.View.GONE)
                            // 根据类型设置图标或进度条
                            when (headerItem.type) {
                                "space" -> {
                                    // Space headers reuse the progress view to show a static
                                    // tinted category icon.
                                    setImageViewResource(R.id.widget_title_progress, R.drawable.ic_rounded_category_24px)
                                    setInt(R.id.widget_title_progress, "setColorFilter", android.graphics.Color.parseColor("#FF007AFF"))
                                }
                                "project" -> {
                                    // 为project类型生成进度条
                                    var progress: Double = 0.0
                                    
                                    // 检查是否有时间范围
                                    val startDate = headerItem.startDate
                                    // A project with both date strings non-empty always gets the
                                    // battery bitmap, even when the dates fail to parse; then
                                    // progress stays 0.0 and the battery is drawn empty.
                                    val endDate = headerItem.endDate
                                    
                                    if (!startDate.isNullOrEmpty() && !endDate.isNullOrEmpty()) {
                                        // 解析时间范围
                                        val startDateObj = WidgetUtils.parseDate(startDate)
                                        val endDateObj = WidgetUtils.parseDate(endDate)
                                        
                                        // An end equal to the start passes this check, but
                                        // totalDuration is 0, so progress stays 0.0.
                                        if (startDateObj != null && endDateObj != null && !endDateObj.before(startDateObj)) {
                                            val totalDuration = endDateObj.time - startDateObj.time
                                            if (totalDuration > 0) {
                                                val now = Date()
                                                when {
                                                    // Progress is the share of time left, not time used,
                                                    // so before the start the battery is full.
                                                    now.before(startDateObj) -> progress = 1.0
                                                    else -> {
                                                        val elapsed = now.time - startDateObj.time
                                                        // Example: a 10-day range with 4 days elapsed gives
                                                        // 1 - 0.4 = 0.6; after the end the value goes
                                                        // negative and is clamped to 0.
                                                        progress = (1.0 - (elapsed.toDouble() / totalDuration)).coerceIn(0.0, 1.0)
                                                    }
                                                }
                                            }
                                        }

                                        // 生成进度条 Bitmap（电池形状）
                                        val size = android.util.TypedValue.applyDimension(
                                            android.util.TypedValue.COMPLEX_UNIT_DIP,
                                            22f,
                                            context.resources.displayMetrics
                                        ).toInt()
                                        // Geometry scales with size, 22 dp in pixels; at density
                                        // 2.0 size is 44, so the body is 52.8 by 26.4, the corner
                                        // radius 6.6 and the cap gap 1.76.
                                        val color = android.graphics.Color.parseColor("#007AFF")
                                        val sizeF = size.toFloat()
                                        val bodyWidth = 1.2f * sizeF
                                        val bodyHeight = 0.6f * sizeF
                                        val cornerRadius = sizeF * 0.15f
                                        val capGap = 0.04f * sizeF
                                        // Width adds the gap and cap width plus a 4 px margin: at
                                        // size 44 that is 61 + 4 = 65 px wide and 26 + 4 = 30 px
                                        // high, and every shape is shifted 2 px in.
                                        val bitmap = Bitmap.createBitmap(
                                            (bodyWidth + capGap + cornerRadius).toInt() + 4,
                                            bodyHeight.toInt() + 4,
                                            Bitmap.Config.ARGB_8888
                                        )
                                        val canvas = Canvas(bitmap)
                                        val paint = Paint()
                                        paint.isAntiAlias = true
                                        paint.color = color
                                        paint.style = Paint.Style.STROKE
                                        paint.strokeWidth = 0.06f * sizeF
                                        // bodyRight and bodyBottom include the 2 px offset; the
                                        // outline below is inset by half the stroke so the whole
                                        // stroke stays inside the body box.
                                        val bodyRight = bodyWidth + 2f
                                        val bodyBottom = bodyHeight + 2f
                                        // 电池外框
                                        canvas.drawRoundRect(
                                            RectF(
                                                paint.strokeWidth / 2f + 2f,
                                                paint.strokeWidth / 2f + 2f,
                                                bodyRight - paint.strokeWidth / 2f,
                                                bodyBottom - paint.strokeWidth / 2f
                                            ),
                                            cornerRadius,
                                            cornerRadius,
                                            paint
                                        )
                                        // Switching to FILL here also makes the cap drawn later
                                        // solid.
                                        paint.style = Paint.Style.FILL
                                        // 按进度填充
                                        val fillWidth = (bodyWidth - cornerRadius) * progress.toFloat()
                                        // The fill spans at most bodyWidth minus one corner
                                        // radius; at size 44 and progress 0.6 that is 46.2 × 0.6 ≈
                                        // 27.7 px, and zero progress draws nothing inside the
                                        // outline.
                                        if (fillWidth > 0f) {
                                            // The fill is inset 0.12 × size from the top, left and
                                            // bottom so it sits clear of the stroke, and its
                                            // corners use two-thirds of the outline radius.
                                            val inset = 0.12f * sizeF
                                            val fillStart = inset + 2f
                                            val fillRect = RectF(fillStart, fillStart, fillWidth + fillStart, bodyBottom - inset)
                                            val fillRadius = 0.66f * cornerRadius
                                            canvas.drawRoundRect(fillRect, fillRadius, fillRadius, paint)
                                        }
                                        // 电池头
                                        val capHeight = sizeF * 0.2f
                                        // The cap is one corner radius wide and 0.2 × size tall,
                                        // centred vertically on the body; at size 44 it spans x
                                        // 56.56 to 63.16, inside the 65 px bitmap.
                                        val capLeft = bodyRight + capGap
                                        canvas.drawRoundRect(
                                            RectF(
                                                capLeft,
                                                (bodyHeight - capHeight) / 2f + 2f,
                                                capLeft + cornerRadius,
                                                (bodyHeight + capHeight) / 2f + 2f
                                            ),
                                            cornerRadius,
                                            cornerRadius,
                                            paint
                                        )
                                        // The battery replaces whatever the progress view showed
                                        // before.
                                        setImageViewBitmap(R.id.widget_title_progress, bitmap)
                                    } else {
                                        // 没有时间范围，使用 progress 字段
                                        progress = headerItem.progress ?: 0.0

                                        // 生成环形进度 Bitmap
                                        val size = android.util.TypedValue.applyDimension(
                                            android.util.TypedValue.COMPLEX_UNIT_DIP,
                                            20f,
                                            context.resources.displayMetrics
                                        ).toInt()
                                        // Without dates, progress comes straight from
                                        // headerItem.progress and is drawn in a 20 dp square as an
                                        // outer ring and an inner pie.
                                        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                                        val canvas = Canvas(bitmap)
                                        val sizeF = size.toFloat()
                                        val ringWidth = 0.1f * sizeF
                                        val ringGap = 0.083f * sizeF
                                        val activeColor = android.graphics.Color.parseColor("#007AFF")
                                        val inactiveColor = android.graphics.Color.parseColor("#E0E0E0")
                                        val ringPaint = Paint()
                                        ringPaint.isAntiAlias = true
                                        // The ring is grey only when progress is 0 or less.
                                        ringPaint.color = if (progress > 0.0) activeColor else inactiveColor
                                        ringPaint.strokeWidth = ringWidth
                                        ringPaint.style = Paint.Style.STROKE
                                        val center = sizeF / 2f
                                        canvas.drawCircle(center, center, center - ringWidth / 2f, ringPaint)
                                        if (progress > 0.0) {
                                            val fillPaint = Paint()
                                            fillPaint.isAntiAlias = true
                                            fillPaint.color = activeColor
                                            fillPaint.style = Paint.Style.FILL
                                            // The pie is inset by the ring width plus the gap; at
                                            // density 2.0 the 40 px bitmap has a ring radius of 18
                                            // and a pie radius of 20 − 4 − 3.32 = 12.68.
                                            val radius = center - ringWidth - ringGap
                                            // Sweeps clockwise from -90°, which is 12 o'clock, so
                                            // progress 0.25 fills a quarter up to 3 o'clock;
                                            // useCenter true makes a wedge rather than an arc.
                                            canvas.drawArc(
                                                RectF(center - radius, center - radius, center + radius, center + radius),
                                                -90f,
                                                (progress * 360).toFloat(),
                                                true,
                                                fillPaint
                                            )
                                        }
                                        setImageViewBitmap(R.id.widget_title_progress, bitmap)
                                    }
                                }
                                else -> {
                                    // Any other header type shows a tinted calendar icon.
                                    setImageViewResource(R.id.widget_title_progress, R.drawable.ic_baseline_calendar_month_24)
                                    setInt(R.id.widget_title_progress, "setColorFilter", android.graphics.Color.parseColor("#FF007AFF"))
                                }
                            }
                        }
                    }
                } ?: run {
                    // Reached when parse yields null or no item; the icons are then left as the
                    // layout defines them.
                    setTextViewText(R.id.widget_title, "待办事项")
                }
                
                // 如果有自定义背景颜色，应用它
                if (backgroundColor != null) {
                    // Example: 0xFF336699 weighs (51×299 + 102×587 + 153×114) / 1000 = 92, which
                    // is dark, so the title text is white and the button areas use the low-opacity
                    // white drawable.
                    setInt(R.id.widget_title_layout, "setBackgroundColor", backgroundColor)
                    // 根据背景颜色计算对比色
                    val textColor = if (isColorDark(backgroundColor)) {
                        // isColorDark uses <= 128 and getContrastBackgroundRes uses > 128, so they
                        // agree at the boundary: brightness 128 counts as dark for both text and
                        // buttons.
                        android.graphics.Color.WHITE
                    } else {
                        android.graphics.Color.BLACK
                    }
                    setTextColor(R.id.widget_title, textColor)
                    
                    // 为连接按钮区域应用背景
                    setInt(
                        R.id.widget_title_bar,
                        "setBackgroundResource",
                        WidgetUtils.getContrastBackgroundRes(backgroundColor)
                    )
                    
                    // 为新建和设置按钮区域应用对比背景
                    val buttonBackgroundRes = WidgetUtils.getContrastBackgroundRes(backgroundColor)
                    setInt(R.id.widget_add_button, "setBackgroundResource", buttonBackgroundRes)
                    setInt(R.id.widget_settings_button, "setBackgroundResource", buttonBackgroundRes)
                } else {
                    // 使用默认背景
                    setInt(R.id.widget_title_layout, "setBackgroundResource", R.drawable.white_round_background)
                    // Without a custom colour the four areas are set to fixed drawables on every
                    // update.
                    setInt(R.id.widget_title_bar, "setBackgroundResource", R.drawable.grey_round_background)
                    setInt(R.id.widget_add_button, "setBackgroundResource", R.drawable.grey_round_background)
                    setInt(R.id.widget_settings_button, "setBackgroundResource", R.drawable.grey_round_background)
                }

                // 设置ListView的adapter
                val intent = Intent(context, TodoListWidgetService::class.java).apply {
                    // These extras are what the list factory receives; the colour is sent as 0
                    // with a separate flag because an Int extra cannot hold null.
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                    putExtra("widget_data", jsonString)
                    putExtra("hide_projects", hideProjects)
                    putExtra("background_color", backgroundColor ?: 0)
                    putExtra("has_background_color", backgroundColor != null)
                    // 传递容器ID，用于区分不同的小组件
                    putExtra("header_id", containerId)
                    // 使用 URI 来区分不同的 widget
                    data = android.net.Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
                }

                // Intent equality ignores extras, so the data URI set above from toUri, built
                // after the extras are added, encodes them and keeps each widget's adapter intent
                // distinct. The empty view shows when the factory supplies no rows, and the click
                // template uses FLAG_MUTABLE with request code widgetId so each row's fill-in
                // intent can add to it.
                setRemoteAdapter(R.id.todo_list_view, intent)

                // 设置空视图
                setEmptyView(R.id.todo_list_view, R.id.empty_view)

                // 设置列表项点击的PendingIntent模板
                setPendingIntentTemplate(
                    R.id.todo_list_view,
                    PendingIntent.getBroadcast(
                        context,
                        widgetId,
                        Intent(context, TodoListReceiver::class.java),
                        PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                )

                // 快速选择按钮 - 连接App（根据containerId打开不同视图）
                val navigateUrl = "homeWidget://opentodolist?message=" + Uri.encode(containerId)
                // Both OPEN_APP intents are equal for PendingIntent matching because only their
                // url extras differ, so distinct request codes keep them apart; widget 42 gets
                // 420001 here, 420002 for add and 420003 for settings.
                val navigateIntent = Intent(context, TodoListReceiver::class.java).apply {
                    action = "com.alribex.timeCompanion.todoList.OPEN_APP"
                    putExtra("url", navigateUrl)
                }
                setOnClickPendingIntent(
                    R.id.widget_title_bar,
                    PendingIntent.getBroadcast(
                        context,
                        widgetId * 10000 + 1,
                        navigateIntent,
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                )

                // 添加按钮 - 添加任务（根据containerId打开不同视图）
                val addUrl = "homeWidget://addtodo?message=" + Uri.encode(containerId)
                val addIntent = Intent(context, TodoListReceiver::class.java).apply {
                    action = "com.alribex.timeCompanion.todoList.OPEN_APP"
                    putExtra("url", addUrl)
                }
                setOnClickPendingIntent(
                    R.id.widget_add_button,
                    PendingIntent.getBroadcast(
                        context,
                        widgetId * 10000 + 2,
                        addIntent,
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                )

                // 设置按钮 - 打开设置Activity
                val configIntent = Intent(context, TodoListConfigureActivity::class.java).apply {
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                }
                setOnClickPendingIntent(
                    R.id.widget_settings_button,
                    PendingIntent.getActivity(
                        context,
                        widgetId * 10000 + 3,
                        configIntent,
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                )
            }

            // The RemoteViews is pushed first, then notifyAppWidgetViewDataChanged asks the list
            // factory to reload, so new data reaches the rows as well as the header.
            appWidgetManager.updateAppWidget(widgetId, views)

            // 通知数据变化
            appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.todo_list_view)
        }
    }

    /**
     * 判断颜色是否为深色
     * @param color 颜色值
     * @return true-深色, false-浅色
     */
    private fun isColorDark(color: Int): Boolean {
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        // Weighted RGB brightness in 0 to 255 using integer division; alpha is ignored.
        val brightness = (red * 299 + green * 587 + blue * 114) / 1000
        return brightness <= 128
    }

    /**
     * Widget 工具类
     */
    object WidgetUtils {
        /**
         * 根据背景颜色选择对比度高的背景资源
         */
        fun getContrastBackgroundRes(backgroundColor: Int): Int {
            // Same brightness formula as isColorDark: light colours get the grey drawable, dark
            // ones the low-opacity white one.
            val red = Color.red(backgroundColor)
            val green = Color.green(backgroundColor)
            val blue = Color.blue(backgroundColor)
            val brightness = (red * 299 + green * 587 + blue * 114) / 1000
            return if (brightness > 128) {
                R.drawable.grey_round_background
            } else {
                R.drawable.white_round_background_low_opacity
            }
        }

        /**
         * 解析日期字符串
         */
        fun parseDate(dateStr: String): Date? {
            // Formatters are created per call, so calls share no SimpleDateFormat state; neither
            // pattern has a zone, so times are read in the device's default zone.
            val iso8601Format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US)
            val simpleFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

            return try {
                // parse(String) accepts a match at the start and ignores trailing text, so a
                // suffix after the milliseconds still parses; a date-only string fails here and is
                // retried below.
                iso8601Format.parse(dateStr)
            } catch (e: Exception) {
                try {
                    simpleFormat.parse(dateStr)
                } catch (e2: Exception) {
                    // A string matching neither pattern gives null, which the progress code treats
                    // as no usable date.
                    null
                }
            }
        }
    }
}
