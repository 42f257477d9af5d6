/*
 * Describes one currency entry by an image string and a name string.
 */
package com.soldador.model

data class MiningCurrency(
    val image: String,
    val name: String
)
