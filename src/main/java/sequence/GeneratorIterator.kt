/*
 * Lazily produces an endless sequence of values: the first is a random Int, and each later one is
 * derived from the previous value by source's nextValue.
 */
package sequence

import kotlin.random.Random

@Suppress("FunctionName", "UNCHECKED_CAST")
class GeneratorIterator<T : Any>(val source: ValueSequence) : Iterator<T> {
    /**
     * -2: Not ready, call computeNext
     * -1: Not ready, last value already returned
     *  0: Completed
     *  1: Has value
     **/
    var state = -2
    var value: T? = null

    fun computeNext() {
        value = when {
            // The seed always lies in 65536..2147483647, because nextInt's bound is exclusive: 0 +
            // 65536 is the lowest value and 2147418111 + 65536 the highest.
            state == -2 -> (Random.nextInt(2147418112) + 65536) as T
            else -> source.nextValue.next(value!!) as T
        }

        state = 1
    }

    /**
     * Returns `true` if the iteration has more elements.
     */
    override fun hasNext(): Boolean {
        if (state < 0)
            computeNext()
        return state == 1
    }

    /**
     * Returns the next element in the iteration.
     */
    override fun next(): T {
        if (state < 0)
            computeNext()

        if (state == 0)
            throw NoSuchElementException()
        val result = value as T

        // Setting -1 makes the next hasNext or next call derive a fresh value from this one.
        state = -1
        return result
    }
}
