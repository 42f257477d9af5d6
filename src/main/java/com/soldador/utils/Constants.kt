package com.soldador.utils

/**
 * Shared key strings; use these constants instead of repeating the literals.
 */
const val USER = "user"

const val LAST_SENT = "lastSent"

/**
 * The app's server. Runs and tests point it at the local replacement.
 */
var SERVER_URL = "http://203.0.113.10:3000/"
