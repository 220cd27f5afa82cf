/*
 * Handles broadcasts from the habit list widget and branches on the intent action. The background
 * action reads a "url" extra and vibrates briefly according to its operation query parameter. It
 * then forwards the parsed URI to the home_widget plugin's background receiver through a
 * PendingIntent. The open-app action instead starts MainActivity with the URL as its data and a
 * from_widget extra. Both paths log and return early when the url extra is missing, and both catch
 * exceptions so a failure is logged rather than thrown out of onReceive.
 */
package com.alribex.timeCompanion.habitList

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.widget.Toast

import com.alribex.timeCompanion.MainActivity

import es.antonborri.home_widget.HomeWidgetBackgroundReceiver

class HabitListReceiver : BroadcastReceiver() {

    /**
     * The action strings must match those set on the PendingIntents built in WidgetUpdater; any
     * other action, including a null one, only reaches the warning branch.
     */
    override fun onReceive(context: Context, intent: Intent) {
        Log.d("HabitListReceiver", "onReceive: action=${intent.action}")

        // 根据Action处理不同的任务
        when (intent.action) {
            // 后台任务：刷新、打卡、计时（使用HomeWidgetBackgroundReceiver）
            "com.alribex.timeCompanion.habitList.BACKGROUND_TASK" -> {
                handleBackgroundTask(context, intent)
            }
            // 打开应用
            "com.alribex.timeCompanion.habitList.OPEN_APP" -> handleOpenApp(context, intent)
            // 未知Action
            else -> {
                Log.w("HabitListReceiver", "${intent.action}")
            }
        }
    }

    /**
     * 处理后台任务：刷新、打卡、计时
     * 这些任务通过HomeWidgetBackgroundReceiver在后台执行
     */
    private fun handleBackgroundTask(context: Context, intent: Intent) {
        // Without a url extra there is no operation to run, so the method returns before vibrating
        // or forwarding anything.
        val url = intent.getStringExtra("url") ?: run {
            Log.e("HabitListReceiver", "handleBackgroundTask: url为空")
            return
        }

        Log.d("HabitListReceiver", "handleBackgroundTask: url=$url")

        try {
            // 根据操作类型触发不同的震动反馈
            val uri = Uri.parse(url)
            val operation = uri.getQueryParameter("operation")
            when (operation) {
                "timing" -> {
                    // 计时操作
                    vibrate(context, 100L)
                }
                "clockIn" -> {
                    // 打卡操作
                    vibrate(context, 100L)
                }
                "refresh" -> {
                    // 刷新操作
                    vibrate(context, 80L)
                }
                else -> {
                    // 默认震动
                    vibrate(context, 80L)
                }
            }

            // 创建PendingIntent并发送到HomeWidgetBackgroundReceiver在后台处理
            val homeWidgetIntent = Intent(context, HomeWidgetBackgroundReceiver::class.java).apply {
                // The URI is attached as data, so the operation and anything else in the query
                // travel with the forwarded broadcast.
                data = uri
                action = "es.antonborri.home_widget.action.BACKGROUND"
            }

            // 使用PendingIntent在后台触发
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                0,
                homeWidgetIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )

            // 发送到后台receiver
            pendingIntent.send()

            Log.d("HabitListReceiver", "后台任务触发成功: $url")

        } catch (e: Exception) {
            // Any failure while parsing the URL, vibrating or sending lands here; it is logged and
            // not rethrown.
            Log.e("HabitListReceiver", "后台任务触发失败: ${e.message}", e)
            // 显示错误提示
            try {
                // The toast has its own catch, so a failure while showing it is only logged.
                Toast.makeText(
                    context,
                    "",
                    Toast.LENGTH_SHORT
                ).show()
            } catch (toastException: Exception) {
                Log.e("HabitListReceiver", "${toastException.message}", toastException)
            }
        }
    }

    /**
     * 处理打开应用操作
     */
    private fun handleOpenApp(context: Context, intent: Intent) {
        Log.d("HabitListReceiver", "========== handleOpenApp 开始 ==========")
        Log.d("HabitListReceiver", "Intent.action: ${intent.action}")
        Log.d("HabitListReceiver", "Intent.data: ${intent.data}")
        Log.d("HabitListReceiver", "Intent.extras keys: ${intent.extras?.keySet()}")

        val url = intent.getStringExtra("url") ?: run {
            Log.e("HabitListReceiver", "handleOpenApp: url为空")
            return
        }

        Log.d("HabitListReceiver", "handleOpenApp: url=$url")
        Log.d("HabitListReceiver", "=========================================")

        try {
            // 使用setData直接传递URL
            val mainActivityIntent = Intent(context, MainActivity::class.java).apply {
                // NEW_TASK is needed because a receiver context has no activity task. SINGLE_TOP
                // with CLEAR_TOP brings an existing MainActivity forward with this intent instead
                // of stacking another copy.
                action = "es.antonborri.home_widget.action.LAUNCH"
                addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                )
                // 设置URL到Intent的data字段
                data = Uri.parse(url)
                // 标记来自小组件
                putExtra("from_widget", true)
            }
            
            context.startActivity(mainActivityIntent)
            Log.d("HabitListReceiver", "$url")
        } catch (e: Exception) {
            Log.e("HabitListReceiver", "${e.message}", e)
        }
    }

    /**
     * 震动反馈
     * @param context Context
     * @param durationMs 震动持续时间（毫秒）
     */
    private fun vibrate(context: Context, durationMs: Long) {
        try {
            Log.d("HabitListReceiver", "开始执行震动: $durationMs")
            // A null service or a device without a vibrator only skips the feedback; the caller
            // still forwards the broadcast afterwards.
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator

            if (vibrator == null) {
                Log.e("HabitListReceiver", "无法获取Vibrator服务")
                return
            }

            if (!vibrator.hasVibrator()) {
                Log.w("HabitListReceiver", "设备不支持震动")
                return
            }

            // Android 8.0+ (API 26+) 使用 VibrationEffect
            Log.d("HabitListReceiver", "使用VibrationEffect API (Android O+)")
            // Plays one pulse of durationMs at the device's default strength.
            vibrator.vibrate(VibrationEffect.createOneShot(durationMs, VibrationEffect.DEFAULT_AMPLITUDE))

            Log.d("HabitListReceiver", "震动执行完成")
        } catch (e: Exception) {
            Log.e("HabitListReceiver", "${e.message}", e)
            e.printStackTrace()
        }
    }
}
