package com.alribex.timeCompanion.todoList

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

/**
 * Todo List Widget 广播接收器
 */
class TodoListReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Log.d("TodoListReceiver", "onReceive: action=${intent.action}")

        when (intent.action) {
            "com.alribex.timeCompanion.todoList.OPEN_APP" -> {
                handleOpenApp(context, intent)
            }
            "com.alribex.timeCompanion.todoList.BACKGROUND_TASK" -> {
                handleBackgroundTask(context, intent)
            }
            else -> {
                Log.w("TodoListReceiver", "未知的action: ${intent.action}")
            }
        }
    }

    /**
     * 打开App
     */
    private fun handleOpenApp(context: Context, intent: Intent) {
        Log.d("TodoListReceiver", "========== handleOpenApp 开始 ==========")
        Log.d("TodoListReceiver", "Intent.action: ${intent.action}")
        Log.d("TodoListReceiver", "Intent.data: ${intent.data}")
        Log.d("TodoListReceiver", "Intent.extras keys: ${intent.extras?.keySet()}")
        
        val url = intent.getStringExtra("url")
        if (url == null) {
            Log.e("TodoListReceiver", "handleOpenApp: url为空")
            return
        }

        Log.d("TodoListReceiver", "handleOpenApp: url=$url")
        Log.d("TodoListReceiver", "=========================================")

        try {
            val appIntent = Intent(context, MainActivity::class.java)
            // MainActivity receives home_widget's LAUNCH action, the widget URL as its data and a
            // from_widget extra of true.
            appIntent.action = "es.antonborri.home_widget.action.LAUNCH"
            // NEW_TASK is required when starting an activity from a receiver's Context; SINGLE_TOP
            // together with CLEAR_TOP reuses a running MainActivity and clears anything above it
            // instead of stacking another copy.
            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            appIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            appIntent.data = Uri.parse(url)
            appIntent.putExtra("from_widget", true)
            context.startActivity(appIntent)
            Log.d("TodoListReceiver", "打开App成功: $url")
        } catch (e: Exception) {
            // Launch failures are only logged; unlike the background path, the user gets no toast
            // here.
            Log.e("TodoListReceiver", "打开App失败: ${e.message}", e)
        }
    }

    /**
     * 处理后台任务
     */
    private fun handleBackgroundTask(context: Context, intent: Intent) {
        // Same url contract as handleOpenApp; a missing extra returns before any vibration or
        // toast.
        val url = intent.getStringExtra("url")
        if (url == null) {
            Log.e("TodoListReceiver", "handleBackgroundTask: url为空")
            return
        }

        Log.d("TodoListReceiver", "handleBackgroundTask: url=$url")

        try {
            val uri = Uri.parse(url)
            // Example: a url ending in ?operation=toggleTodo gets a 100 ms vibration and a toast,
            // while a url with no operation parameter yields null and only an 80 ms vibration. An
            // opaque URI makes getQueryParameter throw, which lands in the catch and shows the
            // failure toast.
            val operation = uri.getQueryParameter("operation")
            
            // 根据操作类型提供不同的反馈
            when (operation) {
                "toggleTodo" -> {
                    // 切换待办状态 - 短振动 + Toast
                    vibrate(context, 100)
                    // Feedback runs before the broadcast is sent, so the user is notified even if
                    // forwarding then fails, in which case the failure toast follows.
                    showToast(context, "待办状态已切换")
                }
                "timing" -> {
                    // 计时启动 - 短振动 + Toast
                    vibrate(context, 100)
                    showToast(context, "已开始计时")
                }
                else -> {
                    // 默认 - 普通振动
                    vibrate(context, 80)
                }
            }
            
            // 触发后台任务
            val backgroundReceiverIntent = Intent(context, HomeWidgetBackgroundReceiver::class.java)
            // The whole URI, query included, goes to the home_widget background receiver as data;
            // it is the only payload.
            backgroundReceiverIntent.data = uri
            backgroundReceiverIntent.action = "es.antonborri.home_widget.action.BACKGROUND"
            // Request code 0 is shared, but PendingIntent matching includes the data URI, so each
            // distinct url gets its own PendingIntent and FLAG_UPDATE_CURRENT refreshes a matching
            // one.
            val backgroundIntent = PendingIntent.getBroadcast(
                context,
                0,
                backgroundReceiverIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            // send() throws CanceledException if the PendingIntent was cancelled; that ends in the
            // catch below.
            backgroundIntent.send()
            Log.d("TodoListReceiver", "后台任务触发成功: $url")
        } catch (e: Exception) {
            Log.e("TodoListReceiver", "后台任务触发失败: ${e.message}", e)
            // Only the forwarding path reports failure to the user.
            showToast(context, "操作失败")
        }
    }

    /**
     * Helpers are private and stateless, taking the Context on every call.
     */
    companion object {
        /**
         * 触发设备振动反馈（使用 VibrationEffect）
         * @param context 上下文
         * @param duration 振动时长（毫秒）
         */
        private fun vibrate(context: Context, duration: Long) {
            try {
                Log.d("TodoListReceiver", "开始执行震动: ${duration}ms")
                
                // The as? cast yields null rather than throwing when the service is absent or is
                // not a Vibrator.
                val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
                
                if (vibrator == null) {
                    Log.e("TodoListReceiver", "无法获取Vibrator服务")
                    return
                }
                
                // Devices without vibration hardware skip feedback with only a log line.
                if (!vibrator.hasVibrator()) {
                    Log.w("TodoListReceiver", "设备不支持震动")
                    return
                }
                
                // 使用 VibrationEffect
                Log.d("TodoListReceiver", "使用VibrationEffect API (Android O+)")
                // createOneShot rejects non-positive durations with IllegalArgumentException; the
                // callers pass only 80 or 100 ms, and DEFAULT_AMPLITUDE leaves the strength to the
                // device.
                val vibrationEffect = VibrationEffect.createOneShot(
                    duration,
                    VibrationEffect.DEFAULT_AMPLITUDE
                )
                // A SecurityException, such as one from a missing VIBRATE permission, falls into
                // the catch below.
                vibrator.vibrate(vibrationEffect)
                
                Log.d("TodoListReceiver", "震动执行完成")
            } catch (e: Exception) {
                Log.e("TodoListReceiver", "震动失败: ${e.message}", e)
                e.printStackTrace()
            }
        }
        
        /**
         * 显示Toast提示
         * @param context 上下文
         * @param message 提示消息
         */
        private fun showToast(context: Context, message: String) {
            try {
                // Short toast shown from the receiver's Context; any exception is logged and
                // dropped.
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Log.e("TodoListReceiver", "显示Toast失败: ${e.message}", e)
            }
        }
    }
}
