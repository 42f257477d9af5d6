package com.soldador.network

import com.soldador.model.AddRecordRequest
import com.soldador.model.GoalResponse
import com.soldador.model.Last7DaysResponse
import com.soldador.model.LoginRequest
import com.soldador.model.LoginResponse
import com.soldador.model.MiningCurrencyResponse
import com.soldador.model.PointsEarnedResponse
import com.soldador.model.SimpleResponse
import com.soldador.model.TopUserResponse
import com.soldador.model.VersionResponse
import com.soldador.model.WeeklyDataResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The app's server calls.
 */
interface ApiInterface {
    @POST("login")
    fun login(@Body request: LoginRequest): Call<LoginResponse>

    @GET("version")
    fun getVersion(): Call<VersionResponse>

    @GET("points")
    fun getPointsEarned(): Call<PointsEarnedResponse>

    @GET("goal")
    fun getGoal(): Call<GoalResponse>

    @GET("top-users")
    fun getTopUsers(): Call<TopUserResponse>

    @GET("mining-currencies")
    fun getMiningCurrency(): Call<MiningCurrencyResponse>

    @GET("last-seven-days")
    fun getLastSevenDaysData(): Call<Last7DaysResponse>

    @GET("weekly-data")
    fun getWeeklyData(): Call<WeeklyDataResponse>

    @POST("add-record")
    fun addRecord(@Body request: AddRecordRequest): Call<SimpleResponse>
}
