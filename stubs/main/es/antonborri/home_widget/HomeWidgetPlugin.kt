// Stands in for the home_widget Flutter plugin's HomeWidgetPlugin (es.antonborri.home_widget), which
// no Maven registry serves: only the data store that the widget providers read.
package es.antonborri.home_widget

import android.content.Context
import android.content.SharedPreferences

class HomeWidgetPlugin {
    companion object {
        private const val PREFERENCES = "HomeWidgetPreferences"

        /** The preferences Dart's HomeWidget.saveWidgetData writes to. */
        fun getData(context: Context): SharedPreferences =
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    }
}
