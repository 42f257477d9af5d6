/*
 * Request body that wraps a list of Record entries to be added.
 */
package com.soldador.model

data class AddRecordRequest(val records: ArrayList<Record>)
