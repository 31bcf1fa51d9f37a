/*
 * Hosts the Flutter UI and feeds it launch-source and notification-click data.
 * configureFlutterEngine registers the native ad factory, adds FlutterReceiverPlugin, subscribes
 * to NavigationStateManager and answers "launch_detector" calls. For each incoming intent,
 * onCreate and onNewIntent call checkLaunchSource and then handleIntent. The first sets the flag
 * that getLaunchSource reads once; the second cancels the tapped notification and forwards its
 * extras to Flutter. onDestroy removes the listener and cleanUpFlutterEngine unregisters the ad
 * factory under the same id.
 */
package com.weather.watch

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import com.weather.watch.bean.NewsBean
import com.weather.watch.channel.NotificationClickChannel
import com.weather.watch.manager.NavigationStateManager
import com.weather.watch.notification.NotificationUtil
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin
import org.json.JSONObject

class MainActivity : FlutterActivity(), NavigationStateManager.NavigationStateListener {

    companion object {
        private const val TAG = "LaunchDetector"
        private const val LAUNCH_DETECTOR_CHANNEL = "launch_detector"

    }

    /**
     * Set by checkLaunchSource and reset by getLaunchSource, so a second query with no new intent
     * in between answers "recent_task".
     */
    private var isFromLauncher:Boolean = false

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        GoogleMobileAdsPlugin.registerNativeAdFactory(
            flutterEngine, "adFactoryExample", MyNativeAdFactory(layoutInflater)
        )

        // 注册我们的插件
        flutterEngine.plugins.add(FlutterReceiverPlugin())
        // 注册导航状态监听器
        NavigationStateManager.addListener(this)

        // 注册启动检测器通道
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, LAUNCH_DETECTOR_CHANNEL)
            .setMethodCallHandler { call, result ->
                when (call.method) {
                    "getLaunchSource" -> {
                        // A launcher tap gives "desktop_icon"; any other intent, or a repeated
                        // query, gives "recent_task".
                        val source = if (isFromLauncher) "desktop_icon" else "recent_task"
                        Log.d(TAG, "getLaunchSource: $source")
                        result.success(mapOf("source" to source))
                        // 重置标记，避免重复使用
                        isFromLauncher = false
                    }
                    else -> result.notImplemented()
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checkLaunchSource(intent)
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        println("🔄 MainActivity: onNewIntent called - Activity复用成功")
        // Replaces the activity's stored intent so that later getIntent calls see this one, not
        // the launch intent.
        setIntent(intent)
        checkLaunchSource(intent)
        handleIntent(intent)
    }

    private fun checkLaunchSource(intent: Intent?) {
        // 检查Intent并设置是否来自桌面图标的标记
        if (intent != null) {
            val action = intent.action
            val categories = intent.categories

            // Both parts are needed: an ACTION_MAIN intent with no categories gives false.
            isFromLauncher =
                action == Intent.ACTION_MAIN && categories?.contains(Intent.CATEGORY_LAUNCHER) == true

            Log.d(
                TAG,
                "checkLaunchSource - action: $action, categories: $categories, isFromLauncher: $isFromLauncher"
            )
        } else {
            isFromLauncher = false
            Log.d(TAG, "checkLaunchSource - intent is null, isFromLauncher: false")
        }
    }

    private fun handleIntent(intent: Intent?) {
        val notificationFunctionType = intent?.getStringExtra("key_notification_function_type")
        val notificationSource = intent?.getStringExtra("key_notification_source")
        val notificationType = intent?.getStringExtra("key_notification_type")
        // Defaults to 0 when the extra is absent, and only positive ids are cancelled below.
        val notifyId = intent?.getIntExtra("key_notify_id", 0) ?: 0
        val notifyPoint = intent?.getStringExtra("key_notification_point_value")
        // A missing extra, or one of another type, becomes null through the safe cast.
        val newsBean = intent?.getSerializableExtra("key_notification_news_bean") as? NewsBean


        println("📱 MainActivity: 处理Intent - taskId: $taskId, hashCode: ${hashCode()}")
        println("📱 通知类型: $notificationType, 来源: $notificationSource, 功能: $notificationFunctionType")
        println("📱 通知id: $notifyId")

        // 取消当前通知
        if (notifyId > 0) {
            println("📱 取消通知: $notifyId")
            NotificationManagerCompat.from(context).cancel(notifyId)
        }

        // 处理通知点击事件
        if (notificationType != null) {
            Log.d(TAG, "通知被点击，取消重复显示")
            NotificationUtil.cancelCurrentRepeatNotifications()

            // 将新闻对象转为JSON并发送
            val newsData = JSONObject().apply {
                put("title", newsBean?.title)
                put("link", newsBean?.link)
                put("formatDate", newsBean?.formatDate)
                put("pubAuthor", newsBean?.pubAuthor)
                put("thumb", newsBean?.thumb)
                put("summary", newsBean?.summary)
                put("sourceUrl", newsBean?.sourceUrl)
                put("newsSource", newsBean?.newsSource)
            }

            // 发送通知点击事件到Flutter
            val notificationData = mapOf(
                "notification_type" to notificationType,
                "source" to notificationSource,
                "function_type" to notificationFunctionType,
                "notify_id" to notifyId,
                "point_value" to (notifyPoint ?: ""),
                "newsBean" to newsData.toString()
            )

            NotificationClickChannel.getInstance().sendNotificationClick(notificationData)

        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // 移除导航状态监听器
        NavigationStateManager.removeListener(this)
    }

    override fun onNavigationRequested() {
        // 需要导航时，通知Flutter
        Handler(Looper.getMainLooper()).post {
            try {
                flutterEngine?.let { engine ->
                    MethodChannel(
                        engine.dartExecutor.binaryMessenger, "flutter_notification_click_channel"
                    ).invokeMethod("notificationClick", null)
                    Log.d(TAG, "Navigation request sent to Flutter")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to send navigation request to Flutter", e)
            }
        }
    }


    override fun cleanUpFlutterEngine(flutterEngine: FlutterEngine) {
        // Uses the same factory id that configureFlutterEngine registered.
        GoogleMobileAdsPlugin.unregisterNativeAdFactory(flutterEngine, "adFactoryExample")
    }

}
