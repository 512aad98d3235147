/*
 * Shows a full-screen, focusable popup whose frame and content are built by a PopupBuilder. show
 * has the builder inflate its layout and then constructs the window. The window's init wires the
 * close button and, for horizontal frames, tap-to-dismiss on the frame, then hands the window to
 * the builder and runs setupContent. show then sets touch handling and a per-direction animation,
 * and shows the popup at the bottom or left of the activity's decor view.
 */
package dialogs

import adapters.TabCallback
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow
import com.bribeza.R
import com.bribeza.utils.DeviceUtils

class CustomPopupWindow(contentView: View, width: Int, height: Int, builder: PopupBuilder, type: Direction) : PopupWindow(contentView, width, height, true) {

    enum class Direction {
        Vertical, Horizontal
    };

    init {
        if (builder.hasCloseButton()) {
            contentView.findViewById<View>(R.id.closeButton).setOnClickListener({ dismiss() })
        } else {
            // The frame's close would do nothing here, so it is hidden.
            contentView.findViewById<View>(R.id.closeButton)?.visibility = View.GONE
        }
        if (type == Direction.Horizontal) {
            contentView.findViewById<View>(R.id.layout).setOnClickListener({ dismiss() })
        }
        // setPopupWindow must run before setupContent, so that content code can already reach
        // popupWindow and the dismiss listener is attached.
        builder.setPopupWindow(this)
        builder.setupContent()
    }

    companion object {
        fun show(builder: PopupBuilder): CustomPopupWindow {
            // setupLayout assigns the builder's lateinit mView, so it has to come before getView.
            builder.setupLayout()
            val view = builder.getView()
            val popup = CustomPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, builder, builder.getDirection())
            popup.isTouchable = true
            popup.isOutsideTouchable = true
            popup.isFocusable = true
            popup.setBackgroundDrawable(BitmapDrawable())
            // The interceptor returns false, so touches still reach the popup; it only hides the
            // keyboard when a touch ends on a view that is not an EditText.
            popup.setTouchInterceptor({ v, event ->
                if (v != null && v !is EditText && event != null) {
                    if (event.action == MotionEvent.ACTION_UP) {
                        DeviceUtils.hideKeyboardFromView(v)
                    }
                }
                false
            })
            if (builder.getDirection() == Direction.Vertical) {
                popup.animationStyle = R.style.verticalAnimation
                if (builder.shouldShowAtLocation())
                    popup.showAtLocation(builder.getRootView(), Gravity.BOTTOM, 0, 0)
                else
                    builder.setOnUpdateFinishedListener(object : TabCallback {
                        override fun onUpdateFinished() {
                            popup.showAtLocation(builder.getRootView(), Gravity.BOTTOM, 0, 0)
                        }
                    })
            } else {
                popup.animationStyle = R.style.horizontalAnimation
                if (builder.shouldShowAtLocation())
                    popup.showAtLocation(builder.getRootView(), Gravity.LEFT, 0, 0)
            }
            return popup
        }
    }
}
