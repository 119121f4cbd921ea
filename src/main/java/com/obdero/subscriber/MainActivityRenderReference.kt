package com.obdero.subscriber

import kotlin.jvm.internal.FunctionReferenceImpl

internal class MainActivityRenderReference(receiver: Any?) : FunctionReferenceImpl(1, receiver, MainActivity::class.java, "render", "render(Lcom/obdero/subscriber/UiState;)V", 0), (UiState) -> Any? { override fun invoke(state: UiState) { (this.receiver as MainActivity).render(state) } }
