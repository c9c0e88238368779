package com.nordavik.app.ui.calendar

/**
 * Key function that returns null for every item, whatever the input.
 */
object DefaultItemKey : kotlin.Function1<kotlin.Any?, kotlin.Nothing?> {
  override operator fun invoke(p1: kotlin.Any?): kotlin.Nothing? {
    return null
  }
}
