/*
 * Keeps calories, footstep and created_at all as strings, so callers must parse any numbers or
 * times.
 */
package com.soldador.model

data class Record(
    val calories: String,
    val footstep: String,
    val created_at: String
)
