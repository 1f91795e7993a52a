package app.pool

/**
 * A pool of instances that exposes acquire/release methods.
 */
interface Pool<out T> {
    /**
     * Get an instance from the pool if one is available.
     *
     * @return an instance of the expected class, or null if no instance is available
    */
    fun acquire(): T?

    /**
     * Release the given instance to the pool.
     *
     * @return true if the element was successfully added to the pool, false otherwise.
    */
    fun release(instance: @UnsafeVariance T): Boolean
}
