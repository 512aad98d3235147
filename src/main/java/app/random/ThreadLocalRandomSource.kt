/*
 * Serves random values from ThreadLocalRandom, fetching the calling thread's generator on each
 * call, so instances hold no state.
 */
package app.random

import random.AbstractRandom
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

internal class ThreadLocalRandomSource : AbstractRandom() {
    /**
     * A getter rather than a stored value, so each thread reads its own generator.
     */
    public override val impl: Random get() = ThreadLocalRandom.current()

    public override fun nextDouble(until: Double): Double = ThreadLocalRandom.current().nextDouble(until)

    public override fun nextInt(from: Int, until: Int): Int = ThreadLocalRandom.current().nextInt(from, until)

    public override fun nextLong(until: Long): Long = ThreadLocalRandom.current().nextLong(until)

    public override fun nextLong(from: Long, until: Long): Long =
        ThreadLocalRandom.current().nextLong(from, until)
}
