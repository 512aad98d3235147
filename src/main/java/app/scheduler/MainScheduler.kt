package app.scheduler

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

/** The Rx scheduler of the main (UI) thread, under each name the callers use. */
object MainScheduler {
    @JvmStatic fun mainThread(): Scheduler = AndroidSchedulers.mainThread()
    @JvmStatic fun main(): Scheduler = AndroidSchedulers.mainThread()
    @JvmStatic fun get(): Scheduler = AndroidSchedulers.mainThread()
    @JvmStatic fun scheduler(): Scheduler = AndroidSchedulers.mainThread()
}
