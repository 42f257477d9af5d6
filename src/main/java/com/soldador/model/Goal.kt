/*
 * Holds the user's calorie and footstep goals, both as strings.
 */
package com.soldador.model

data class Goal(val calories_goal: String, val footstep_goal: String)
