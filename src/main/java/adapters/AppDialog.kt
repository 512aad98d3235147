package adapters

import android.app.Dialog
import android.content.Context

/**
 * The app's dialog window: full screen and see-through, so the layout set on it draws its own
 * card and dimmed backdrop.
 */
open class AppDialog(context: Context) : Dialog(context, android.R.style.Theme_Translucent_NoTitleBar)
