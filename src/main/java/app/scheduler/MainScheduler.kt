/*
 * Hands out RxAndroid's scheduler, which posts work to the main thread's Looper.
 */
package app.scheduler

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

/** The Rx scheduler of the main (UI) thread, as ValidatePurchaseService calls it. */
object MainScheduler {
    @JvmStatic fun scheduler(): Scheduler = AndroidSchedulers.mainThread()
}
