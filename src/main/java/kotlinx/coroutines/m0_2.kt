package kotlinx.coroutines

/**
 * Handle returned for a completion handler installed with [z0_2.i].
 */
interface m0_2
