// Stand-in for the home_widget Flutter plugin's background receiver: on a device it hands the URL
// to the app's Dart side, which is not part of this project; here it only logs the URL.
package es.antonborri.home_widget

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class HomeWidgetBackgroundReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Log.i("HomeWidgetBackground", "background request: ${intent.data}")
    }
}
