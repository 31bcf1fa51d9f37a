// Host side (not app code; the app has no AppCompat). On a phone, ART loads Glide's
// DrawableDecoderCompat without this class and throws NoClassDefFoundError only when the class is
// used, which Glide catches to fall back to its plain drawable loading. The JVM under Robolectric
// verifies the whole class first and fails without the name. This gives the verifier the name and
// throws at use as ART does, so Glide takes the same fallback as on a phone.
package androidx.appcompat.view

import android.content.Context
import android.content.res.Resources

class ContextThemeWrapper(base: Context?, theme: Resources.Theme?) : android.view.ContextThemeWrapper() {
    init {
        throw NoClassDefFoundError("androidx/appcompat/view/ContextThemeWrapper")
    }
}
