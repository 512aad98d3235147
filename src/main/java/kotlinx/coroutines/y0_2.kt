/*
 * Passes each completion cause, including null, from invoke through s to the stored lambda.
 */
package kotlinx.coroutines

internal class y0_2(private val e: (Throwable?) -> Unit) : e1_2() {
    override fun invoke(cause: Throwable?) {
        s(cause)
    }

    override fun s(cause: Throwable?) {
        e(cause)
    }

}
