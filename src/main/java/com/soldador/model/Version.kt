/*
 * Wraps the single latestVersion value, kept as text, not a number.
 */
package com.soldador.model

data class Version(
    val latestVersion: String
)
