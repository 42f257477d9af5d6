/*
 * Holds a message string alongside a UserDetails value in its response field.
 */
package com.soldador.model

data class LoginResponse(
    val message: String,
    val response: UserDetails
)
