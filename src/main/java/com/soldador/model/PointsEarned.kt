/*
 * Wraps one Int points value, so data-class equality compares only that number.
 */
package com.soldador.model

data class PointsEarned(
    val points: Int
)
