package com.soldador.utils

/**
 * Shared key strings; use these constants instead of repeating the literals.
 */
const val USER = "user"

const val LAST_SENT = "lastSent"
