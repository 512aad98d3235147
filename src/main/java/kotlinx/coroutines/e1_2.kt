/*
 * Being a (Throwable?) -> Unit, a node can be passed wherever a lambda handler is expected.
 */
package kotlinx.coroutines

/**
 * A completion handler node: called with the cause (null on normal completion) when the job
 * it is installed on completes.
 */
internal abstract class e1_2 : (Throwable?) -> Unit {
    abstract override fun invoke(cause: Throwable?)

    abstract fun s(cause: Throwable?)
}
