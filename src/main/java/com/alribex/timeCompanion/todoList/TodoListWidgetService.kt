package com.alribex.timeCompanion.todoList

import android.content.Intent
import android.widget.RemoteViewsService

/**
 * Todo List Widget Service
 * 用于提供RemoteViewsFactory
 */
class TodoListWidgetService : RemoteViewsService() {

    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        // The factory holds the application context, not the service, and reads this widget's
        // extras from the intent.
        return TodoListWidgetFactory(applicationContext, intent)
    }
}
