package com.soldador.model

/**
 * One week's calories; the progress is a percentage of the week's goal.
 */
data class WeeklyData(
    val total_calories: String,
    val total_calories_progress: Double
)
