/*
 * Holds a message string and a mutable ArrayList of MiningCurrency entries.
 */
package com.soldador.model

data class MiningCurrencyResponse(
    val message: String,
    val response: ArrayList<MiningCurrency>
)
