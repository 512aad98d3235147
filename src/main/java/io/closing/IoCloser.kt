/*
 * Closes a Closeable without letting a close failure replace an exception the caller is already
 * handling.
 */
package io.closing

import java.io.Closeable
import java.io.IOException

import exceptions.ThrowableSuppressor

/**
 * 关闭IO的工具方法类
 */
object IoCloser {

    /**
     * 关闭一个Closeable
     * @param closeable 将要关闭的对象
     * @param rootThrowable 将要跟随此Closeable的原始异常
     * @throws IOException 当触发异常时将抛出此异常
     */
    @Throws(IOException::class)
    fun closeWithSuppressed(closeable: Closeable?, rootThrowable: Throwable?) {
        // A null closeable does nothing. Without a root throwable, close errors reach the caller;
        // otherwise any Throwable from close is added to the root as suppressed.
        if (null != closeable) {
            if (null == rootThrowable) {
                closeable.close()
            } else {
                try {
                    closeable.close()
                } catch (throwable: Throwable) {
                    ThrowableSuppressor.addSuppressed(rootThrowable, throwable)
                }
            }
        }
    }
}
