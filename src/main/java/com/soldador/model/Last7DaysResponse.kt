/*
 * Holds a message string and a mutable ArrayList of DayResponse entries.
 */
package com.soldador.model

data class Last7DaysResponse(
    val message: String,
    val response: ArrayList<DayResponse>
)
