/*
 * Fixed-capacity LIFO pool. release pushes onto the top of items, and acquire pops the most
 * recently released entry. size counts the occupied slots, which are always items[0 until size].
 */
package pool

import pooled.PoolItem

/**
 * mode is 0 from the maxSize constructor and 1 from the no-argument one (capacity 256). Both
 * acquire branches pop the top slot.
 */
public class ObjectPool private constructor(public val mode: Int, maxSize: Int) {
    public val items: Array<Any?>
    public var size: Int = 0

    public constructor(maxSize: Int) : this(0, maxSize)
    public constructor() : this(1, 256)

    init {
        if(maxSize <= 0) {
            throw IllegalArgumentException("The max pool size must be > 0")
        }

        items = arrayOfNulls(maxSize)
    }

    public fun acquire(): Any? {
        return when(mode) {
            0 -> {
                if (size > 0) {
                    val item = items[size - 1] as Any
                    // Clearing the vacated slot drops the pool's reference, so every slot from
                    // size upward stays null.
                    items[size - 1] = null
                    size--
                    item
                } else {
                    null
                }
            }
            else -> {
                if (size > 0) {
                    size--
                    val result = items[size]
                    items[size] = null
                    result
                } else null
            }
        }
    }

    public fun release(instance: PoolItem) {
        // When the pool is full, the instance is dropped without any signal.
        if(size < items.size) {
            items[size++] = instance
        }
    }

    public fun releaseUnique(instance: Any): Boolean {
        // Identity scan over the occupied slots costs O(size) and keeps one object from being
        // stored twice.
        if ((0 until size).any { items[it] === instance }) {
            throw IllegalStateException("Already in the pool!")
        }

        if (size < items.size) {
            items[size++] = instance
            return true
        }

        return false
    }
}
