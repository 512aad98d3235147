/*
 * Hands out RxJava's shared io scheduler, whose thread pool grows with demand.
 */
package app.rx

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

/** The Rx scheduler for io work (network, database, files), as ValidatePurchaseService calls it. */
object IoScheduler {
    @JvmStatic fun scheduler(): Scheduler = Schedulers.io()
}
