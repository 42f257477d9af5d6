/*
 * Carries only a message string, with no response field, unlike the other message-bearing
 * wrappers.
 */
package com.soldador.model

data class SimpleResponse(
    val message: String
)
