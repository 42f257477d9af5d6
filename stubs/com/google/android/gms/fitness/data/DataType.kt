/*
 * Stand-in for Google Fit's data classes (play-services-fitness is not served): plain holders of
 * the recorded points, with the members the app calls. Not the real service.
 */
package com.google.android.gms.fitness.data

import java.util.concurrent.TimeUnit

class Field(val name: String) {
    companion object {
        @JvmField val FIELD_STEPS = Field("steps")
        @JvmField val FIELD_CALORIES = Field("calories")
    }
}

class DataType(val name: String, vararg fields: Field) {
    val fields: List<Field> = fields.toList()

    companion object {
        @JvmField val TYPE_STEP_COUNT_DELTA = DataType("com.google.step_count.delta", Field.FIELD_STEPS)
        @JvmField val TYPE_STEP_COUNT_CUMULATIVE = DataType("com.google.step_count.cumulative", Field.FIELD_STEPS)
        @JvmField val TYPE_CALORIES_EXPENDED = DataType("com.google.calories.expended", Field.FIELD_CALORIES)
        @JvmField val AGGREGATE_STEP_COUNT_DELTA = TYPE_STEP_COUNT_DELTA
        @JvmField val AGGREGATE_CALORIES_EXPENDED = TYPE_CALORIES_EXPENDED
    }
}

class Value(private val value: Number) {
    fun asInt() = value.toInt()
    fun asFloat() = value.toFloat()
    override fun toString() = value.toString()
}

class DataPoint(val dataType: DataType, private val start: Long, private val end: Long, private val value: Number) {
    fun getStartTime(unit: TimeUnit) = unit.convert(start, TimeUnit.MILLISECONDS)
    fun getEndTime(unit: TimeUnit) = unit.convert(end, TimeUnit.MILLISECONDS)

    /** Every type here has one field. */
    fun getValue(field: Field) = Value(value)
}

class DataSet(val dataPoints: List<DataPoint>) {
    val isEmpty: Boolean get() = dataPoints.isEmpty()
}

class Bucket(val dataSets: List<DataSet>)

class Subscription(val dataType: DataType)
