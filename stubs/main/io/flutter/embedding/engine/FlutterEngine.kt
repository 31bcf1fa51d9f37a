// Stand-in for the Flutter embedding's FlutterEngine (io.flutter.embedding.engine): holds the
// DartExecutor and the plugin registry; no rendering.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.embedding.engine.plugins.FlutterPlugin

class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor()

    private val binding = FlutterPlugin.FlutterPluginBinding(context.applicationContext, dartExecutor.binaryMessenger)

    val plugins = PluginRegistry()

    inner class PluginRegistry {
        private val attached = LinkedHashMap<Class<out FlutterPlugin>, FlutterPlugin>()

        /** Attaches the plugin to this engine; a second plugin of the same class is ignored. */
        fun add(plugin: FlutterPlugin) {
            if (attached.containsKey(plugin.javaClass)) return
            attached[plugin.javaClass] = plugin
            plugin.onAttachedToEngine(binding)
        }

        fun has(pluginClass: Class<out FlutterPlugin>) = attached.containsKey(pluginClass)

        internal fun removeAll() {
            attached.values.forEach { it.onDetachedFromEngine(binding) }
            attached.clear()
        }
    }

    fun destroy() {
        plugins.removeAll()
        dartExecutor.detach()
    }
}
