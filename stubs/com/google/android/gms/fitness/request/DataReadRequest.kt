/*
 * Stand-in for Google Fit's read request (play-services-fitness is not served): the aggregates,
 * bucket length and time range that the app asks for. Not the real service.
 */
package com.google.android.gms.fitness.request

import com.google.android.gms.fitness.data.DataType
import java.util.concurrent.TimeUnit

class DataReadRequest private constructor(
    val aggregates: List<Pair<DataType, DataType>>,
    val bucketMillis: Long,
    val startMillis: Long,
    val endMillis: Long
) {
    class Builder {
        private val aggregates = ArrayList<Pair<DataType, DataType>>()
        private var bucketMillis = 0L
        private var startMillis = 0L
        private var endMillis = 0L

        fun aggregate(input: DataType, output: DataType) = apply { aggregates.add(input to output) }

        fun bucketByTime(duration: Int, unit: TimeUnit) = apply { bucketMillis = unit.toMillis(duration.toLong()) }

        /** Everything is on this device here. */
        fun enableServerQueries() = this

        fun setTimeRange(start: Long, end: Long, unit: TimeUnit) = apply {
            startMillis = unit.toMillis(start)
            endMillis = unit.toMillis(end)
        }

        fun build() = DataReadRequest(aggregates, bucketMillis, startMillis, endMillis)
    }
}
