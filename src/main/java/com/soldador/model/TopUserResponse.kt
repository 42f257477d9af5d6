/*
 * Pairs a message with a mutable ArrayList of TopUser records.
 */
package com.soldador.model

data class TopUserResponse(
    val message: String,
    val response: ArrayList<TopUser>
)
