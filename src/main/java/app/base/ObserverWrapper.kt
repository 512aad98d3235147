/*
 * Observer that forwards every event unchanged to the wrapped observer. It also keeps the
 * Disposable handed over in onSubscribe, so disposeUpstream() can cancel the subscription from
 * outside the stream.
 */
package app.base

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class ObserverWrapper<T>(actual: Observer<T>) : Observer<T> {
    private val downstream = actual
    private var disposable: Disposable? = null
    /**
     * Calling it before onSubscribe, or a second time, does nothing beyond leaving the field null.
     */
    fun disposeUpstream() {
        // 释放对上游的订阅
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
        disposable = null
    }

    override fun onComplete() {
        downstream.onComplete()
    }

    override fun onError(e: Throwable) {
        downstream.onError(e)
    }

    override fun onNext(t: T) {
        downstream.onNext(t)
    }

    override fun onSubscribe(d: Disposable) {
        // The field is stored before forwarding, so a disposeUpstream() triggered from the
        // downstream onSubscribe already sees it.
        this.disposable = d
        downstream.onSubscribe(d)
    }
}
