/*
 * Adapts a plain function into a LiveData Observer. onChanged passes each emitted value straight
 * to the function.
 */
package com.zalneren.callsautoresponder.screen

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// Observer backed by a function; equal to any other observer wrapping the same function
internal class LiveDataObserver(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
   public override fun getFunctionDelegate(): Function<*> = function

   public override fun equals(other: Any?): Boolean {
      if (other is Observer<*> && (other is FunctionAdapter)) {
         // Equality compares the wrapped functions. Two separate wrappers around one function
         // therefore count as the same observer.
         return functionDelegate == other.functionDelegate
      } else {
         return false
      }
   }

   public override fun hashCode(): Int {
      // Hashes the delegate so equal wrappers hash alike, which keeps equals and hashCode
      // consistent.
      return functionDelegate.hashCode()
   }

   public override fun onChanged(value: Any?) {
      function.invoke(value)
   }
}
