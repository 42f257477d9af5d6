/*
 * Holds one day's record as returned by the server, with calorie and footstep totals, goals and
 * progress.
 */
package com.soldador.model

data class DayResponse(
    val _id: String,
    val calories: String,
    val calories_goal: String,
    val calories_progress: String,
    val created_at: String,
    val created_at_date: String,
    val created_on: String,
    val footstep: String,
    val footstep_goal: String,
    val footstep_progress: String,
    val user_id: String
)
