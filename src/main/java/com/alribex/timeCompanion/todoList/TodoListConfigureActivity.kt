package com.alribex.timeCompanion.todoList

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import com.alribex.timeCompanion.R
import org.json.JSONObject

/**
 * 待办列表小组件设置界面：选择显示的容器、是否隐藏项目
 * The widget's settings button opens it with the widget id; Done writes widget_config_<id>.
 */
class TodoListConfigureActivity : AppCompatActivity() {
    /**
     * Kept as a field so the Done handler writes the config of the same widget.
     */
    private var widgetId = AppWidgetManager.INVALID_APPWIDGET_ID

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        widgetId = intent?.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            ?: AppWidgetManager.INVALID_APPWIDGET_ID
        // Without an id there is no config key to write, so the screen closes at once.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }
        setContentView(R.layout.todo_list_configure)

        val prefs = getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE)
        // 内置容器，以及 App 已保存数据的其他容器（以其标题项命名）
        val containers = arrayListOf("inbox" to "收集箱", "today" to "今天", "schedule" to "日程")
        prefs.all.keys.filter { it.startsWith("TodoListWidget_") }.map { it.removePrefix("TodoListWidget_") }
            .filter { id -> containers.none { it.first == id } }.sorted()
            .forEach { id -> containers.add(id to (WidgetData.parse(prefs.getString("TodoListWidget_$id", null))?.item?.name ?: id)) }

        // The saved config is kept whole, so a background colour already in it stays.
        val config = try {
            // A missing config parses as an empty object, and a broken one is replaced by an empty
            // object, so the defaults below apply.
            JSONObject(prefs.getString("widget_config_$widgetId", null) ?: "{}")
        } catch (e: Exception) {
            JSONObject()
        }

        val containerSpinner = findViewById<Spinner>(R.id.container_spinner)
        containerSpinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, containers.map { it.second }).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        // containerId defaults to today. If the saved id is no longer offered, indexOfFirst gives
        // -1 and index 1, today, is selected.
        val savedIndex = containers.indexOfFirst { it.first == config.optString("containerId", "today") }
        containerSpinner.setSelection(if (savedIndex >= 0) savedIndex else 1)
        val hideProjects = findViewById<CheckBox>(R.id.hide_projects_checkbox)
        hideProjects.isChecked = config.optBoolean("hideProjects", false)

        findViewById<android.view.View>(R.id.close_widget).setOnClickListener { finish() }
        findViewById<android.view.View>(R.id.done_button).setOnClickListener {
            // The spinner labels follow the order of containers, so the position maps straight
            // back to the id.
            config.put("containerId", containers[containerSpinner.selectedItemPosition].first)
            config.put("hideProjects", hideProjects.isChecked)
            // The provider below is handed these prefs, and after apply their in-memory copy
            // already holds the new config.
            prefs.edit().putString("widget_config_$widgetId", config.toString()).apply()
            // Redraws this one widget now instead of waiting for the next update.
            TodoListWidgetProvider().onUpdate(this, AppWidgetManager.getInstance(this), intArrayOf(widgetId), prefs)
            // The result carries the widget id, which configuration activities must return.
            setResult(RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
            finish()
        }
    }
}
