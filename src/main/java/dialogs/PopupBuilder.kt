/*
 * Base class for popup contents. A subclass supplies the content layout and setupContent, and
 * overrides hooks that choose the direction, corner bar, scrolling, an extra header view, the
 * close button and a dismiss listener. setupLayout inflates the vertical or horizontal frame,
 * places the content view in it and stores the frame in mView. CustomPopupWindow then reads the
 * frame through getView, calls setPopupWindow and finally setupContent. popupWindow stays null
 * until setPopupWindow runs.
 */
package dialogs

import adapters.TabCallback
import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.coorchice.library.SuperTextView
import com.bribeza.R
import com.bribeza.base.BaseActivity
import com.bribeza.widget.MyNestedScrollView

/**
 * Views are inflated with a null parent and then attached by hand with explicit layout params,
 * which is what the suppressed lint check flags.
 */
@SuppressLint("InflateParams")
abstract class PopupBuilder(protected val mActivity: BaseActivity) {

    protected lateinit var mView: View

    private var window: CustomPopupWindow? = null

    /** The window this builder is shown in, once CustomPopupWindow has set it. */
    protected val popupWindow: CustomPopupWindow?
        get() = window

    /** The content view inflated from getLayoutId, set by setupLayout. */
    protected lateinit var contentView: View

    /**
     * Set only through setOnUpdateFinishedListener, which CustomPopupWindow.show calls for a
     * vertical popup that is not shown at once.
     */
    private var onUpdateFinishedListener: TabCallback? = null

    /**
     * Each call inflates a new view from getLayoutId and overwrites contentView; setupLayout calls
     * it once on every path.
     */
    private fun createContentView(): View {
        contentView = LayoutInflater.from(mActivity).inflate(getLayoutId(), null)
        return contentView
    }

    open fun getDirection(): CustomPopupWindow.Direction {
        return CustomPopupWindow.Direction.Vertical
    }

    fun setupLayout() {
        if (getDirection() == CustomPopupWindow.Direction.Vertical) {
            // vertical frame layout
            mView = LayoutInflater.from(mActivity).inflate(R.layout.popup_frame_vertical, null)
            if (isCornerBarVisible()) {
                mView.findViewById<SuperTextView>(R.id.cornerBar).visibility = View.VISIBLE
            } else {
                mView.findViewById<SuperTextView>(R.id.cornerBar).visibility = View.GONE
            }

            // An extra view goes at index 0 of contentList, which puts it above the content
            // whenever the content is also added to that list.
            val view = createExtraView()
            view?.let {
                mView.findViewById<LinearLayout>(R.id.contentList).addView(it, 0, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            }

            if (usesScrollView()) {
                // Full height stretches contentHolder and contentList to MATCH_PARENT and puts the
                // content in contentList; otherwise the content sits in the scroll view with a
                // wrapped height.
                if (usesFullHeight()) {
                    (mView.findViewById<FrameLayout>(R.id.contentHolder))
                            .layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)

                    (mView.findViewById<LinearLayout>(R.id.contentList))
                            .layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)

                    mView.findViewById<LinearLayout>(R.id.contentList).addView(createContentView(), LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                } else {
                    mView.findViewById<MyNestedScrollView>(R.id.scrollView).addView(createContentView(), FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
                }
            } else {
                mView.findViewById<MyNestedScrollView>(R.id.scrollView).visibility = View.GONE
                mView.findViewById<LinearLayout>(R.id.contentList).addView(createContentView(), LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            }
        } else {
            // horizontal frame layout
            mView = LayoutInflater.from(mActivity).inflate(R.layout.popup_frame_horizontal, null)
            if (isCornerBarVisible()) {
                mView.findViewById<SuperTextView>(R.id.cornerBar).visibility = View.VISIBLE
            } else {
                mView.findViewById<SuperTextView>(R.id.cornerBar).visibility = View.GONE
            }

            (mView.findViewById<MyNestedScrollView>(R.id.scrollView)).addView(createContentView(), FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))

        }

        (mView.findViewById<MyNestedScrollView>(R.id.scrollView)).setInterceptTouchEvent(shouldInterceptTouch())

        getDismissListener()?.let {
            popupWindow?.setOnDismissListener(getDismissListener())
        }
    }

    /**
     * Passed to the scroll view's setInterceptTouchEvent at the end of setupLayout, for both
     * frames.
     */
    protected open fun shouldInterceptTouch(): Boolean {
        return true
    }

    fun setOnUpdateFinishedListener(onUpdateFinishedListener: TabCallback) {
        this.onUpdateFinishedListener = onUpdateFinishedListener
    }

    /**
     * Read only for vertical frames, and only when usesScrollView returns true.
     */
    protected open fun usesFullHeight(): Boolean {
        return false
    }

    /**
     * Read only for vertical frames; the horizontal frame always puts the content in its scroll
     * view.
     */
    protected open fun usesScrollView(): Boolean {
        return true
    }

    protected open fun isCornerBarVisible(): Boolean {
        return true
    }

    /**
     * Called from the CustomPopupWindow init, so the dismiss listener is attached as soon as the
     * window exists.
     */
    fun setPopupWindow(popup: CustomPopupWindow) {
        window = popup
        getDismissListener()?.let {
            popup.setOnDismissListener(it)
        }
    }

    /**
     * Runs from the CustomPopupWindow init after setPopupWindow, so popupWindow, mView and
     * contentView are all set by then.
     */
    abstract fun setupContent()

    open fun hasCloseButton(): Boolean {
        return true
    }

    /**
     * When this returns false, show defers a vertical popup to the update callback and leaves a
     * horizontal one unshown.
     */
    open fun shouldShowAtLocation(): Boolean {
        return true
    }

    open fun createExtraView(): View? {
        return null
    }

    fun getView(): View {
        return mView
    }

    /**
     * The activity's decor view, which show uses as the anchor for showAtLocation.
     */
    fun getRootView(): View {
        return mActivity.window.decorView
    }

    protected open fun getDismissListener(): PopupWindow.OnDismissListener? {
        return null
    }

    protected val activity: BaseActivity
        get() = mActivity

    /**
     * Throws IllegalArgumentException until a listener is set, and show sets one only for deferred
     * vertical popups.
     */
    protected fun getOnUpdateFinishedListener(): TabCallback {
        require(onUpdateFinishedListener != null) { "No OnUpdateFinishedListener" }
        return onUpdateFinishedListener!!
    }

    protected abstract fun getLayoutId(): Int
}
