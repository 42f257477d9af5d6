/*
 * Holds a message string alongside a Goal value in its response field.
 */
package com.soldador.model

data class GoalResponse(
    val message: String,
    val response: Goal
)
