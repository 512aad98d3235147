package app.base

/**
 * Contract that a presenter's view implements for loading state and error reporting.
 */
interface MvpView {
    /**
     * Show general loading progress bars.
     */
    fun showLoading()

    /**
     * Process error(s).
     * @param throwable The throwable relavent to the error.
     */
    fun onError(throwable: Throwable)

    /**
     * Hide general loading progress bars.
     */
    fun hideLoading()
}
