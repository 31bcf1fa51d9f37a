// Stand-in for the Flutter embedding's FlutterActivity (io.flutter.embedding.android): creates its
// engine in onCreate, lets the subclass configure it, then starts the Dart entrypoint; on destroy it
// cleans up and destroys the engine. It draws nothing.
package io.flutter.embedding.android

import android.app.Activity
import android.content.Context
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartExecutor

open class FlutterActivity : Activity() {
    var flutterEngine: FlutterEngine? = null
        private set

    val context: Context
        get() = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val engine = FlutterEngine(this)
        flutterEngine = engine
        configureFlutterEngine(engine)
        engine.dartExecutor.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}

    open fun cleanUpFlutterEngine(flutterEngine: FlutterEngine) {}

    override fun onDestroy() {
        super.onDestroy()
        flutterEngine?.let {
            cleanUpFlutterEngine(it)
            it.destroy()
        }
        flutterEngine = null
    }
}
