package app.rx

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

/** The Rx scheduler for io work (network, database, files), under each name the callers use. */
object IoScheduler {
    @JvmStatic fun io(): Scheduler = Schedulers.io()
    @JvmStatic fun get(): Scheduler = Schedulers.io()
    @JvmStatic fun ioThread(): Scheduler = Schedulers.io()
    @JvmStatic fun scheduler(): Scheduler = Schedulers.io()
    @JvmStatic fun worker(): Scheduler = Schedulers.io()
}
