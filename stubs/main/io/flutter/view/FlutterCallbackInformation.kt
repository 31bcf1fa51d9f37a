// Stand-in for the Flutter embedding's FlutterCallbackInformation (io.flutter.view): the Dart side
// registers its callbacks (as PluginUtilities.getCallbackHandle does in Dart) and the platform looks
// them up by handle.
package io.flutter.view

class FlutterCallbackInformation private constructor(
    @JvmField val callbackName: String,
    @JvmField val callbackClassName: String,
    @JvmField val callbackLibraryPath: String
) {
    companion object {
        private val callbacks = HashMap<Long, FlutterCallbackInformation>()

        /** Null for a handle that no Dart callback was registered under. */
        @JvmStatic
        fun lookupCallbackInformation(handle: Long): FlutterCallbackInformation? = callbacks[handle]

        /** Dart side: registers a top-level callback and returns its handle. */
        @JvmStatic
        fun registerCallback(name: String, libraryPath: String = "main.dart"): Long {
            val handle = (libraryPath + name).hashCode().toLong() and 0xffffffffL or (1L shl 32)
            callbacks[handle] = FlutterCallbackInformation(name, "", libraryPath)
            return handle
        }
    }
}
