// Stand-in for the home_widget Flutter plugin's data access: the SharedPreferences file that the
// app's Flutter side saves widget values in.
package h7

import android.content.Context
import android.content.SharedPreferences

object WidgetPreferences {
    fun get(context: Context): SharedPreferences =
        context.getSharedPreferences("HomeWidgetPreferences", Context.MODE_PRIVATE)
}
