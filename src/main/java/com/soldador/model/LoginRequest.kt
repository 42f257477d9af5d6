/*
 * Carries one login_code string as the request's only field.
 */
package com.soldador.model

data class LoginRequest(
    val login_code: String
)
