/*
 * Turns a suspending block with a receiver into a continuation that has not yet been started or
 * intercepted; resuming it with Unit runs the block. Function a uses the block's own create when
 * the block is a BaseContinuationImpl. Otherwise it wraps the block in class a when the
 * completion's context is empty, and in class b when it is not. Function b intercepts a
 * continuation only when it is a ContinuationImpl.
 */
package d8

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

internal object c_2 {

    fun <R, T> a(block: suspend R.() -> T, receiver: R, completion: Continuation<T>): Continuation<Unit> {
        // Debug probes may replace the completion here, and the returned one is used from then on.
        val safe = probeCoroutineCreated(completion)
        return if (block is BaseContinuationImpl) {
            block.create(receiver, safe)
        } else {
            val ctx = safe.context
            if (ctx === EmptyCoroutineContext) {
                a(safe, block, receiver)
            } else {
                b(safe, ctx, block, receiver)
            }
        }
    }

    // Runs the block on the first resume and passes the result through on the second.
    class a<R, T>(
        completion: Continuation<T>,
        private val block: suspend R.() -> T,
        private val receiver: R
    ) : RestrictedContinuationImpl(completion as Continuation<Any?>) {
        /**
         * Goes from 0 to 1 when the block is called and to 2 when the result passes through. A
         * third resume throws.
         */
        private var label = 0

        override fun invokeSuspend(result: Result<Any?>): Any? =
            when (label) {
                0 -> {
                    label = 1
                    // A failure passed to the first resume is thrown before the block runs.
                    result.getOrThrow()
                    (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
                }
                1 -> {
                    label = 2
                    // Reached when the block had suspended and later completed. The result is
                    // returned, or its exception thrown.
                    result.getOrThrow()
                }
                else -> throw IllegalStateException("This coroutine had already completed")
            }
    }

    // Same as above for a completion that carries its own context.
    class b<R, T>(
        completion: Continuation<T>,
        context: CoroutineContext,
        private val block: suspend R.() -> T,
        private val receiver: R
    ) : ContinuationImpl(completion as Continuation<Any?>, context) {
        private var label = 0

        override fun invokeSuspend(result: Result<Any?>): Any? =
            when (label) {
                0 -> {
                    label = 1
                    result.getOrThrow()
                    (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
                }
                1 -> {
                    label = 2
                    result.getOrThrow()
                }
                else -> throw IllegalStateException("This coroutine had already completed")
            }
    }

    /**
     * A ContinuationImpl is intercepted through its context's interceptor, and any other
     * continuation is returned as it is.
     */
    fun b(completion: Continuation<Any>): Continuation<Any> =
        (completion as? ContinuationImpl)?.intercepted() ?: completion
}
