/*
 * Holds one ranked user's profile as immutable string fields, including current_rank and
 * previous_rank; TopUserResponse carries a list of these.
 */
package com.soldador.model

data class TopUser(
    val _id: String,
    val access_token: String,
    val address: String,
    val countryCode: String,
    val created_on: String,
    val current_rank: String,
    val deviceToken: String,
    val deviceType: String,
    val dob: String,
    val email: String,
    val gender: String,
    val login_code: String,
    val name: String,
    val password: String,
    val previous_rank: String,
    val userName: String
)
