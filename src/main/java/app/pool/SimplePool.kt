/*
 * A bounded last-in, first-out pool: release pushes onto the top of a fixed array and acquire pops
 * from it, with size counting the filled slots from index zero.
 */
package app.pool

/**
 * An implementation of [Pool] that uses a simple fixed size array to store
 * the pooled elements.
 */
class SimplePool<T : Any>(maxPoolSize: Int) : Pool<T> {
    private val pool: Array<Any?>
    private var size = 0

    init {
        if (maxPoolSize <= 0) {
            throw IllegalArgumentException("The max pool size must be > 0")
        }
        pool = arrayOfNulls<Any>(maxPoolSize)
    }

    override fun acquire(): T? {
        if (size > 0) {
            val lastPooledIndex = size - 1
            val instance = pool[lastPooledIndex] as T
            // Clearing the slot drops the pool's reference, so an acquired instance is held only
            // by its caller.
            pool[lastPooledIndex] = null
            size--
            return instance
        }

        return null
    }

    override fun release(instance: T): Boolean {
        // The identity scan of the filled slots makes a second release of the same object throw
        // instead of storing it twice.
        if (isInPool(instance)) {
            throw IllegalStateException("Already in the pool!")
        }

        if (size < pool.size) {
            pool[size] = instance
            size++
            return true
        }

        // The pool is full, for example size 2 with maxPoolSize 2, so the instance is not kept.
        return false
    }

    private fun isInPool(instance: Any): Boolean {
        for (i in 0..<size) {
            if (pool[i] === instance) {
                return true
            }
        }
        return false
    }
}
