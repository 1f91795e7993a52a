/*
 * A shared singleton callback; invoking it does nothing and returns Unit.
 */
package com.zalneren.callsautoresponder.screen

internal object EmptyAction : () -> Unit { override fun invoke() {} }
