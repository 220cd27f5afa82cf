/*
 * Configures one home-screen habit-list widget. It reads the widget id from the launching intent
 * and loads tag groups and tags from the "HomeWidgetPreferences" store. If the store already holds
 * a JSON config for this widget, that config is restored into the title field, the two spinners
 * and a tag-selection set. The listener classes hold a reference to the activity and change its
 * private selection state directly. On Done, a coroutine writes one JSON object under
 * "widget_config_<id>", calls the widget provider for that id and returns RESULT_OK; tag data must
 * be loaded before the config is restored, because restoring a single-id tag filter checks the
 * loaded tags.
 */
package com.alribex.timeCompanion.habitList

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.alribex.timeCompanion.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * 习惯列表配置界面，一次性配置所有选项
 */
class HabitListConfigureActivity : AppCompatActivity() {
    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent carries an id; both onCreate and the
     * Done handler finish early on the invalid value.
     */
    private var widgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    /**
     * True when the preferences already hold a config key for this widget; it decides whether the
     * result is preset to cancelled and whether saved values are restored.
     */
    private var widgetConfigured = false
    
    // UI组件
    private lateinit var widgetTitleInput: EditText
    private lateinit var habitTypeSpinner: Spinner
    /**
     * A plain TextView used as a tappable field: its text is "全部" when no tags are selected,
     * otherwise the count of selected tags, and a tap opens the tag dialog.
     */
    private lateinit var tagFilterInput: TextView
    private lateinit var subHabitDisplaySpinner: Spinner
    
    private lateinit var closeButton: ImageButton
    private lateinit var doneButton: ImageButton
    
    // 数据
    private val habitTypeOptions = ArrayList<HabitTypeOption>()
    /**
     * Both option lists are filled in onCreate in the same order as their spinner adapters, so
     * spinner position i maps straight to list index i in the selection listeners.
     */
    private val subHabitDisplayOptions = ArrayList<SubHabitDisplayOption>()
    /**
     * Filled only by loadTagData, from the "user_tag_groups" JSON array.
     */
    private val tagGroups = ArrayList<TagGroupData>()
    /**
     * Filled only by loadTagData, from the "user_tags" JSON array; the adapter looks up tag colors
     * here.
     */
    private val tags = ArrayList<TagData>()
    /**
     * A flat list of rows in display order: each group header is followed by its tags, and a "未分组"
     * header (id -1) with its tags comes last. A position in this list is the same as a row
     * position in the tag dialog, which the item click listener relies on.
     */
    private val filterItems = ArrayList<FilterItem>() // 用于过滤配置的项目列表
    /**
     * Insertion-ordered, so the saved "tags" array keeps the order in which tags were selected.
     * The adapter, the click listener and saveAllConfiguration all share this same set instance.
     */
    private val selectedTagIds = LinkedHashSet<Int>() // 用于跟踪选中的标签ID
    
    // 当前选择
    private var selectedHabitType: HabitTypeOption? = null
    /**
     * Both selections are null only until onCreate sets them; if either is null at save time,
     * saveAllConfiguration writes "all" instead.
     */
    private var selectedSubHabitDisplay: SubHabitDisplayOption? = null

    // Activity作为Widget配置界面，使用系统背景效果
    private val backgroundType = "systemBackground"

    /**
     * The order of steps matters: resolve the widget id (or bail out), inflate the views, fill the
     * options, load the tags, restore the saved config, then attach the listeners and refresh the
     * label.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Lets content draw behind the system bars; the insets listener below adds padding so the
        // controls are not covered.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        
        // 设置状态栏文字颜色，适应暗色模式
        val uiMode = resources.configuration.uiMode
        // Masks the night bits out of uiMode; in a light theme this gives UI_MODE_NIGHT_NO, so
        // isLightMode is true.
        val isLightMode = (uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) == 
                        android.content.res.Configuration.UI_MODE_NIGHT_NO
        
        // 亮色模式：黑色图标
        if (isLightMode) {
            // Dark status-bar icons on the transparent bar; in night mode no flag is set and the
            // icons keep their default light look.
            window.decorView.systemUiVisibility = android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        
        val extras = intent?.extras
        if (extras != null) {
            widgetId = extras.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
            )
        }

        // Without a valid id there is nothing to configure, so the activity finishes before any
        // layout is inflated.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }
        
        // 检查是否已经有保存的配置
        val prefs = getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE)
        // Only the key's presence is checked here; the stored value is parsed further down.
        widgetConfigured = prefs.contains("widget_config_$widgetId")
        
        // 如果没有保存的配置，设置结果为取消
        if (!widgetConfigured) {
            // A cancelled result makes the widget host drop a newly added widget if the user
            // leaves without saving. When a config already exists, no result is set here.
            setResult(RESULT_CANCELED)
        }
        
        setContentView(R.layout.appwidget_habit_list_configure)
        
        // 初始化状态栏和导航栏适配
        val mainContainer = findViewById<android.view.View>(R.id.main_container)
        // Pads the root container by the system-bar insets on every inset change and returns the
        // insets unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(mainContainer) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        // Asks for an inset dispatch so the listener runs even if insets were already applied
        // before it was set.
        ViewCompat.requestApplyInsets(mainContainer)
        
        // 初始化UI
        closeButton = findViewById(R.id.close_widget)
        doneButton = findViewById(R.id.done_button)
        widgetTitleInput = findViewById(R.id.widget_title_input)
        habitTypeSpinner = findViewById(R.id.habit_type_spinner)
        tagFilterInput = findViewById(R.id.tag_filter_input)
        subHabitDisplaySpinner = findViewById(R.id.sub_habit_display_spinner)
        
        // 初始化习惯类型选项
        habitTypeOptions.add(HabitTypeOption("all", "全部习惯"))
        // The ids are the values stored in the config; the Chinese names are only what the spinner
        // shows.
        habitTypeOptions.add(HabitTypeOption("clockIn", "仅打卡"))
        habitTypeOptions.add(HabitTypeOption("timing", "仅计时"))
        
        // 设置习惯类型选择器
        val habitTypeAdapter = ArrayAdapter<String>(
            this,
            android.R.layout.simple_spinner_item,
            habitTypeOptions.map { it.name }
        )
        habitTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // The adapter is built from habitTypeOptions in order, so spinner positions match list
        // indices.
        habitTypeSpinner.adapter = habitTypeAdapter
        
        // 设置默认选择
        val defaultHabitTypeIndex = habitTypeOptions.indexOfFirst { it.id == "all" }
        if (defaultHabitTypeIndex >= 0) {
            // Selects "all" by default; the saved config may override this below.
            habitTypeSpinner.setSelection(defaultHabitTypeIndex)
        }
        
        // 初始化子习惯显示选项
        subHabitDisplayOptions.add(SubHabitDisplayOption("all", "全部显示"))
        subHabitDisplayOptions.add(SubHabitDisplayOption("none", "全部隐藏"))
        subHabitDisplayOptions.add(SubHabitDisplayOption("manualOnly", "只显示手动"))
        subHabitDisplayOptions.add(SubHabitDisplayOption("autoOnly", "只显示自动"))
        
        // 设置子习惯显示选择器
        val subHabitDisplayAdapter = ArrayAdapter<String>(
            this,
            android.R.layout.simple_spinner_item,
            subHabitDisplayOptions.map { it.name }
        )
        subHabitDisplayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // Same position-to-index mapping as the habit type spinner, using subHabitDisplayOptions.
        subHabitDisplaySpinner.adapter = subHabitDisplayAdapter
        
        // 设置默认选择
        val defaultSubHabitDisplayIndex = subHabitDisplayOptions.indexOfFirst { it.id == "all" }
        if (defaultSubHabitDisplayIndex >= 0) {
            // Selects "all" by default; the saved config may override this below.
            subHabitDisplaySpinner.setSelection(defaultSubHabitDisplayIndex)
        }
        
        // 加载标签数据
        loadTagData(prefs)
        
        // 初始化默认选择
        selectedHabitType = habitTypeOptions.find { it.id == "all" }
        // Matches the spinner defaults, so saving without touching either spinner stores "all" for
        // both.
        selectedSubHabitDisplay = subHabitDisplayOptions.find { it.id == "all" }
        
        // 加载现有配置
        if (widgetConfigured) {
            // Read again as a string, because contains() above only showed that the key exists.
            val existingConfig = prefs.getString("widget_config_$widgetId", null)
            if (existingConfig != null) {
                try {
                    // Malformed JSON throws here and is caught by the outer catch, which leaves
                    // every default in place.
                    val configJson = org.json.JSONObject(existingConfig)
                    
                    // 加载小组件标题
                    val widgetTitle = configJson.optString("widgetTitle", "习惯列表")
                    // A config without a title shows "习惯列表".
                    widgetTitleInput.setText(widgetTitle)
                    
                    // 加载习惯类型过滤
                    val habitTypeFilter = configJson.optString("habitTypeFilter", "all")
                    // An unknown stored id gives index -1, so both the spinner and
                    // selectedHabitType keep "all".
                    val habitTypeIndex = habitTypeOptions.indexOfFirst { it.id == habitTypeFilter }
                    if (habitTypeIndex >= 0) {
                        habitTypeSpinner.setSelection(habitTypeIndex)
                        selectedHabitType = habitTypeOptions[habitTypeIndex]
                    }
                    
                    // 加载标签过滤
                    val tagFilter = configJson.optString("tagFilter", "all")
                    
                    // 加载子习惯显示类型
                    val subHabitDisplay = configJson.optString("subHabitDisplay", "all")
                    // An unknown stored id gives index -1, so both the spinner and
                    // selectedSubHabitDisplay keep "all".
                    val subHabitDisplayIndex = subHabitDisplayOptions.indexOfFirst { it.id == subHabitDisplay }
                    if (subHabitDisplayIndex >= 0) {
                        subHabitDisplaySpinner.setSelection(subHabitDisplayIndex)
                        selectedSubHabitDisplay = subHabitDisplayOptions[subHabitDisplayIndex]
                    }
                    
                    // 处理标签过滤数据
                    try {
                        // 清空之前的选择并重新加载
                        selectedTagIds.clear()
                        
                        // Three stored forms are handled: "all"; a JSON object string such as
                        // {"tags":[3,7]}, as written by saveAllConfiguration, which yields {3, 7};
                        // and a bare number such as "5", which is added only if tag 5 exists in
                        // tags. Ids read from the JSON form are added without that check.
                        if (tagFilter != "all") {
                            // The form is told apart only by whether the string contains '{'.
                            if (tagFilter.contains("{")) {
                                val tagData = JSONObject(tagFilter)
                                val tagArray = tagData.optJSONArray("tags")
                                if (tagArray != null) {
                                    for (j in 0 until tagArray.length()) {
                                        // A non-integer entry throws here; the inner catch keeps
                                        // any ids added before it.
                                        val tagId = tagArray.getInt(j)
                                        selectedTagIds.add(tagId)
                                    }
                                }
                            } else {
                                // 无法解析的单个标签ID将被忽略
                                try {
                                    // Non-numeric text throws NumberFormatException, which is
                                    // swallowed, so the filter stays empty and means "all".
                                    val tagId = tagFilter.toInt()
                                    if (tags.any { it.id == tagId }) {
                                        selectedTagIds.add(tagId)
                                    }
                                } catch (e: Exception) {
                                }
                            }
                        }
                        
                        // Refreshes the label right after the restore; onCreate calls it again at
                        // the end as well.
                        updateTagFilterLabel()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        
        // 设置点击事件
        closeButton.setOnClickListener(CloseClickListener(this))
        // Each listener is a nested class that holds the activity, so it can read and change the
        // activity's private fields.
        doneButton.setOnClickListener(DoneClickListener(this))
        
        // 设置习惯类型选择器监听
        habitTypeSpinner.onItemSelectedListener = HabitTypeSelectedListener(this)
        
        // 设置子习惯显示选择器监听
        subHabitDisplaySpinner.onItemSelectedListener = SubHabitDisplaySelectedListener(this)
        
        // 设置标签过滤点击事件
        tagFilterInput.setOnClickListener(TagFilterClickListener(this))
        
        // 初始化标签过滤显示
        updateTagFilterLabel()
    }
    
    /**
     * Clears and rebuilds groups, tags and filterItems, so repeated calls never duplicate rows.
     * Each array is parsed in its own try block, so a failure in groups does not stop the tags
     * from loading.
     */
    private fun loadTagData(prefs: android.content.SharedPreferences) {
        // 清空现有数据，避免重复加载
        tagGroups.clear()
        tags.clear()
        filterItems.clear()
        
        // 加载标签分组
        val tagGroupsJson = prefs.getString("user_tag_groups", null)
        if (tagGroupsJson != null) {
            try {
                // If parsing fails partway, the groups added before the bad entry are kept.
                val jsonArray = JSONArray(tagGroupsJson)
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val id = jsonObject.getInt("id")
                    val name = jsonObject.getString("name")
                    tagGroups.add(TagGroupData(id, name))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        
        // 加载标签
        val tagsJson = prefs.getString("user_tags", null)
        if (tagsJson != null) {
            try {
                val jsonArray = JSONArray(tagsJson)
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val id = jsonObject.getInt("id")
                    val name = jsonObject.getString("name")
                    // A missing "color" key gives null, and the adapter then leaves that row's
                    // default colors untouched.
                    val color = jsonObject.optString("color", null)
                    // -1 marks a tag with no group, and it is checked for explicitly when
                    // ungrouped tags are collected below.
                    val groupId = jsonObject.optInt("tagGroupId", -1)
                    
                    tags.add(TagData(id, name, color, groupId))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        
        // 构建过滤项目列表：先添加分组，再添加该分组下的标签
        for (group in tagGroups) {
            // Group and tag ids can overlap, so only isGroup tells a header row from a tag row.
            filterItems.add(FilterItem(group.id, group.name, true))
            
            // 添加该分组下的标签
            for (tag in tags) {
                if (tag.groupId == group.id) {
                    filterItems.add(FilterItem(tag.id, tag.name, false))
                }
            }
        }
        
        // 处理未分组的标签
        val ungroupedTags = tags.filter { tag ->
            tag.groupId == -1 || 
            !tagGroups.any { group -> group.id == tag.groupId }
        }
        if (ungroupedTags.isNotEmpty()) {
            // 添加未分组标签的分组显示
            filterItems.add(FilterItem(-1, "未分组", true))
            
            // 添加未分组的标签
            for (tag in ungroupedTags) {
                filterItems.add(FilterItem(tag.id, tag.name, false))
            }
        }
    }
    
    // 数据类
    data class HabitTypeOption(val id: String, val name: String)
    data class SubHabitDisplayOption(val id: String, val name: String)
    data class TagGroupData(val id: Int, val name: String)
    data class TagData(val id: Int, val name: String, val color: String?, val groupId: Int)
    /**
     * isGroup rows are section headers in the dialog; all other rows carry a tag id.
     */
    data class FilterItem(val id: Int, val name: String, val isGroup: Boolean)
    
    // 更新标签过滤显示
    private fun updateTagFilterLabel() {
        /**
         * An empty set means no tag filter, and it is saved as "all".
         */
        if (selectedTagIds.isEmpty()) {
            tagFilterInput.text = "全部"
        } else {
            val selectedCount = selectedTagIds.size
            // For example, three selected tags show "3个标签".
            tagFilterInput.text = "${selectedCount}个标签"
        }
    }
    
    // 自定义适配器用于标签选择对话框
    private inner class TagFilterAdapter(
        private val context: Context,
        private val items: ArrayList<FilterItem>,
        private val selectedTagIds: HashSet<Int>
    ) : android.widget.BaseAdapter() {
        
        /**
         * Each row is backed directly by the shared filterItems list, and the row position is used
         * as the item id.
         */
        override fun getCount(): Int = items.size
        override fun getItem(position: Int): Any = items[position]
        override fun getItemId(position: Int): Long = position.toLong()
        
        override fun getItemViewType(position: Int): Int {
            // Type 0 is a group header and type 1 is a tag row. With two view types declared, a
            // recycled convertView always comes from a row of the same type.
            return if (items[position].isGroup) 0 else 1
        }
        
        override fun getViewTypeCount(): Int = 2
        
        override fun isEnabled(position: Int): Boolean {
            // Header rows are disabled, so the list ignores taps on them; the item click listener
            // also checks isGroup.
            return !items[position].isGroup
        }
        
        override fun getView(position: Int, convertView: android.view.View?, parent: android.view.ViewGroup?): android.view.View {
            val item = items[position]
            val viewType = getItemViewType(position)
            
            return when (viewType) {
                0 -> {
                    // 分组显示
                    val view = convertView as? TextView ?: TextView(context).apply {
                        setPadding(40, 40, 40, 20)
                        textSize = 14f
                        setTypeface(null, Typeface.BOLD)
                        setTextColor(Color.parseColor("#999999"))
                    }
                    view.text = item.name
                    view
                }
                else -> {
                    // 标签显示
                    val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.layout_tag_checkbox, parent, false)
                    
                    val tagName = view.findViewById<TextView>(R.id.tag_name)
                    val tagCheckBox = view.findViewById<CheckBox>(R.id.tag_checkbox)
                    
                    // 设置标签名称
                    tagName.text = item.name
                    
                    // 设置复选框为不可点击，让点击事件由父视图处理
                    tagCheckBox.isClickable = false
                    
                    // 设置勾选状态
                    val tagId = item.id
                    // The checked state is read from the shared set on every bind, which is why
                    // notifyDataSetChanged after a toggle updates the checkmarks.
                    tagCheckBox.isChecked = selectedTagIds.contains(tagId)
                    
                    // 找到对应的标签数据
                    val tagData = tags.find { it.id == tagId }
                    
                    // 设置标签颜色
                    val colorString = tagData?.color
                    // When the tag has no color, the tint, text color and background are not
                    // touched here.
                    if (colorString != null) {
                        try {
                            val color = Color.parseColor(colorString)
                            
                            // 设置复选框和文字颜色为标签颜色
                            val colorStateList = ColorStateList.valueOf(color)
                            tagCheckBox.buttonTintList = colorStateList
                            tagName.setTextColor(color)
                            
                            // 设置背景色（已选择项带背景）
                            if (selectedTagIds.contains(tagId)) {
                                // Alpha 38 of 255 gives a light wash of the tag color behind
                                // selected rows; for example, #FF0000 becomes argb(38, 255, 0, 0).
                                val bgColor = Color.argb(38, Color.red(color), Color.green(color), Color.blue(color))
                                view.setBackgroundColor(bgColor)
                            } else {
                                // 主题属性需先解析为实际的资源ID
                                val outValue = TypedValue()
                                // resolveAttribute fills outValue with the resource id that the
                                // theme's selectableItemBackground points to.
                                context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
                                view.setBackgroundResource(outValue.resourceId)
                            }
                        } catch (e: Exception) {
                            // parseColor throws on a string it cannot parse; the error is logged,
                            // and the row keeps whatever styling it already had.
                            Log.w("TagFilterAdapter", "解析标签颜色失败: $colorString", e)
                        }
                    }
                    
                    view
                }
            }
        }
    }
    
    // 关闭按钮点击监听器
    private class CloseClickListener(
        private val activity: HabitListConfigureActivity
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Closes without saving; the result is whatever onCreate set, which is cancelled for a
            // widget that has no saved config.
            activity.finish()
        }
    }
    
    // 完成按钮点击监听器
    private class DoneClickListener(
        private val activity: HabitListConfigureActivity
    ) : View.OnClickListener {
        /**
         * Checks the title and the widget id, disables Done, saves on a coroutine, then either
         * returns OK with the widget id or re-enables Done and shows an error on the main thread.
         */
        override fun onClick(v: View?) {
            // 验证标题是否有效
            val title = activity.widgetTitleInput.text.toString()
            // A whitespace-only title is rejected, but a valid title is saved untrimmed.
            if (title.trim().isEmpty()) {
                // 显示错误信息
                Toast.makeText(activity, "小部件标题不能为空", Toast.LENGTH_SHORT).show()
                return
            }
            
            // The same check onCreate already made; it stops a save for an invalid id.
            if (activity.widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                activity.finish()
                return
            }
            
            // 准备保存，禁用按钮
            activity.doneButton.isEnabled = false
            
            // 在后台完成数据保存
            GlobalScope.launch {
                // GlobalScope.launch runs on the default dispatcher, which is not the main thread.
                // So saveAllConfiguration reads the title and selections off the main thread, and
                // every UI change comes back through runOnUiThread.
                try {
                    // 保存所有配置到SharedPreferences
                    val success = activity.saveAllConfiguration(activity.widgetId)
                    
                    // 切换到主线程
                    activity.runOnUiThread {
                        // The widget host expects RESULT_OK together with EXTRA_APPWIDGET_ID for
                        // the configured widget.
                        if (success) {
                            // 创建返回结果
                            val resultValue = Intent()
                            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.widgetId)
                            activity.setResult(Activity.RESULT_OK, resultValue)
                            activity.finish()
                        } else {
                            // 恢复按钮状态并显示错误信息
                            activity.doneButton.isEnabled = true
                            // A false return means saveAllConfiguration caught an exception
                            // itself; Done is enabled again so the user can retry.
                            Toast.makeText(activity, "保存配置失败", Toast.LENGTH_SHORT).show()
                        }
                    }
                } catch (e: Exception) {
                    // 切换到主线程
                    activity.runOnUiThread {
                        // 恢复按钮状态并显示错误信息
                        activity.doneButton.isEnabled = true
                        // Only exceptions that escape saveAllConfiguration reach here, and the
                        // message is shown as is.
                        Toast.makeText(activity, "保存配置时发生错误: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
    
    // 保存所有配置
    private fun saveAllConfiguration(widgetId: Int): Boolean {
        // Builds and stores the config, then triggers the provider. Any exception along the way is
        // printed and turned into false.
        return try {
            val configJson = JSONObject()
            // 保存小组件标题
            configJson.put("widgetTitle", widgetTitleInput.text.toString())
            // Stores only the option id, such as "clockIn", never the display name.
            configJson.put("habitTypeFilter", selectedHabitType?.id ?: "all")
            // 保存标签过滤
            if (selectedTagIds.isEmpty()) {
                // 未选择任何标签，保存为全部
                configJson.put("tagFilter", "all")
            } else {
                // 选择了具体的标签
                val tagFilterData = JSONObject()
                val tagsArray = JSONArray()
                for (id in selectedTagIds) {
                    tagsArray.put(id)
                }
                tagFilterData.put("tags", tagsArray)
                // tagFilter is stored as a nested JSON string, not an object. For example, the set
                // {3, 7} becomes "{\"tags\":[3,7]}", which onCreate recognises by its '{'.
                configJson.put("tagFilter", tagFilterData.toString())
            }
            // 保存子习惯显示类型
            configJson.put("subHabitDisplay", selectedSubHabitDisplay?.id ?: "all")
            // 保存到SharedPreferences
            val prefs = getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE)
            // apply() writes to disk in the background, but the in-memory preferences already hold
            // the new value when the provider call below reads them.
            prefs.edit().putString("widget_config_$widgetId", configJson.toString()).apply()
            // 更新AppWidget
            HabitListWidgetProvider().onUpdate(this, AppWidgetManager.getInstance(this), intArrayOf(widgetId), prefs)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
    
    // 习惯类型选择器监听器
    private class HabitTypeSelectedListener(private val activity: HabitListConfigureActivity) : android.widget.AdapterView.OnItemSelectedListener {
        override fun onItemSelected(
            parent: android.widget.AdapterView<*>?,
            view: android.view.View?,
            position: Int,
            id: Long
        ) {
            // The guard ignores positions outside the options list; a valid position maps straight
            // to the option at that index.
            if (position in activity.habitTypeOptions.indices) {
                activity.selectedHabitType = activity.habitTypeOptions[position]
            }
        }
        
        override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {
            // 什么也不做
        }
    }
    
    // 子习惯显示选择器监听器
    private class SubHabitDisplaySelectedListener(private val activity: HabitListConfigureActivity) : android.widget.AdapterView.OnItemSelectedListener {
        override fun onItemSelected(
            parent: android.widget.AdapterView<*>?,
            view: android.view.View?,
            position: Int,
            id: Long
        ) {
            // The same index mapping as the habit type listener, into subHabitDisplayOptions.
            if (position in activity.subHabitDisplayOptions.indices) {
                activity.selectedSubHabitDisplay = activity.subHabitDisplayOptions[position]
            }
        }
        
        override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {
            // 什么也不做
        }
    }
    
    // 标签过滤点击监听器
    private class TagFilterClickListener(private val activity: HabitListConfigureActivity) : View.OnClickListener {
        /**
         * The adapter is given the activity's own filterItems and selectedTagIds (a LinkedHashSet
         * is a HashSet), so taps change the activity's state directly. "取消" therefore does not
         * undo toggles made while the dialog was open.
         */
        override fun onClick(v: View?) {
            // 使用自定义适配器来显示复选框
            val adapter = activity.TagFilterAdapter(activity, activity.filterItems, activity.selectedTagIds)
            
            // After show(), the list view's item click listener is replaced with
            // TagFilterItemClickListener, taking over from the one set through setAdapter, so taps
            // go to the toggle handler.
            AlertDialog.Builder(activity)
                .setTitle("选择标签过滤")
                .setAdapter(adapter) { _, _ ->
                    // 空操作，点击已由 itemClickListener 处理
                }
                .setNegativeButton("取消", null)
                .setNeutralButton("全部显示") { _, _ ->
                    activity.selectedTagIds.clear()
                    // Clears the shared set, so the label shows "全部" and the save stores "all".
                    activity.updateTagFilterLabel()
                }
                .setPositiveButton("确定") { _, _ ->
                    activity.updateTagFilterLabel()
                }
                .show()
                .also { dialog ->
                    // 添加对话框项目点击监听器
                    dialog.listView?.onItemClickListener = TagFilterItemClickListener(activity)
                }
        }
    }
    
    // 标签过滤项目点击监听器
    private class TagFilterItemClickListener(private val activity: HabitListConfigureActivity) : android.widget.AdapterView.OnItemClickListener {
        override fun onItemClick(
            parent: android.widget.AdapterView<*>?,
            view: android.view.View?,
            position: Int,
            id: Long
        ) {
            // Ignores positions outside filterItems, since the dialog row position is used as a
            // direct index into it.
            if (position < 0 || position >= activity.filterItems.size) return
            
            val item = activity.filterItems[position]
            
            // 如果是分组，不处理点击
            if (item.isGroup) return
            
            // 如果是标签，切换选择状态
            val tagId = item.id
            
            // Toggles the tag: tapping tag 5 adds it if absent and removes it if present. The
            // label and the adapter are then refreshed so the row's checkbox and background follow
            // the change.
            if (activity.selectedTagIds.contains(tagId)) {
                activity.selectedTagIds.remove(tagId)
            } else {
                activity.selectedTagIds.add(tagId)
            }
            
            // 更新标签过滤显示
            activity.updateTagFilterLabel()
            
            // 刷新适配器以更新状态
            (parent?.adapter as? BaseAdapter)?.notifyDataSetChanged()
        }
    }

}
