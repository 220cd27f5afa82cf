// Stand-in for the home_widget Flutter plugin's base of Glance widget receivers (the plugin is
// served by no registry): a GlanceAppWidgetReceiver for the widget type its subclass names.
package es.antonborri.home_widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

abstract class HomeWidgetGlanceWidgetReceiver<T : GlanceAppWidget> : GlanceAppWidgetReceiver()
