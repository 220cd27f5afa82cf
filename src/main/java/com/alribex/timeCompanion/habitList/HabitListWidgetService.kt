/*
 * Hands each list binding to HabitListRemoteViewsFactory, passing the application context and the
 * intent that carries the widget id and JSON data.
 */
package com.alribex.timeCompanion.habitList

import android.content.Context
import android.content.Intent
import android.widget.RemoteViewsService

/**
 * 习惯列表小组件的远程视图服务
 * 用于将习惯列表转换为小组件显示
 */
class HabitListWidgetService : RemoteViewsService() {

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        return HabitListRemoteViewsFactory(this.applicationContext, intent)
    }
}
