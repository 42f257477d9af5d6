/*
 * Holds one user's profile as immutable strings, with the same fields as TopUser except
 * current_rank and previous_rank.
 */
package com.soldador.model

data class UserDetails(
    val _id: String,
    val access_token: String,
    val address: String,
    val countryCode: String,
    val created_on: String,
    val deviceToken: String,
    val deviceType: String,
    val dob: String,
    val email: String,
    val gender: String,
    val login_code: String,
    val name: String,
    val password: String,
    val userName: String
)
