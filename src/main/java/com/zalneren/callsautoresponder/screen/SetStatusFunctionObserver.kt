/*
 * Wraps a plain function as a LiveData Observer, forwarding each changed value to that function.
 */
package com.zalneren.callsautoresponder.screen

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class SetStatusFunctionObserver(
    private val function: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Equality and hashCode both go through the wrapped function, so two wrappers of one function
     * act as the same observer key.
     */
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter &&
            getFunctionDelegate() == other.getFunctionDelegate()

    override fun hashCode(): Int = getFunctionDelegate().hashCode()

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }
}
