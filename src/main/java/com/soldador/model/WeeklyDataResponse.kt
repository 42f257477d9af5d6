package com.soldador.model

/**
 * Carries the message plus a mutable ArrayList of WeeklyData, one per week.
 */
data class WeeklyDataResponse(
    val message: String,
    val response: ArrayList<WeeklyData>
)
