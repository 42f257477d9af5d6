/*
 * Holds a message string alongside a PointsEarned value in its response field.
 */
package com.soldador.model

data class PointsEarnedResponse(
    val message: String,
    val response: PointsEarned
)
