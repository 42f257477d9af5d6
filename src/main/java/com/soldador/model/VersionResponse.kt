/*
 * Pairs a message with one Version, which holds latestVersion.
 */
package com.soldador.model

data class VersionResponse(
    val message: String,
    val response: Version
)
