/*
 * Each backend call here follows the same asynchronous pattern: get a Retrofit Call from a client,
 * enqueue it, and turn the outcome into one of two callbacks on the caller's OnResponse. A status
 * of exactly 200 hands the raw Response to onSuccess. Any other status has its error body parsed
 * as a SimpleResponse, and that object's message goes to onFailure; if reading or parsing throws,
 * a fixed text goes there instead. Transport failures pass the throwable's message. login and
 * getVersion build their calls from ApiClient.client and the rest from ServiceGenerator.client.
 * Nothing is kept between calls, so the methods can be called in any order.
 */
package com.soldador.network

import android.util.Log
import com.google.gson.Gson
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
import retrofit2.Callback
import retrofit2.Response

/**
 * A stateless singleton: each method starts one independent request and returns at once, before
 * either callback has run, so results are only available inside the OnResponse the caller passes.
 */
object ServiceHelper {

    /**
     * Sends the credentials in request and reports through onResponse; unlike every other method
     * here, it writes nothing to the log before checking the status.
     */
    fun login(
        request: LoginRequest,
        onResponse: OnResponse
    ) {
        // apply makes the created Call the receiver, so enqueue below runs on that Call; the Call
        // itself is not returned, so callers get no handle to cancel it.
        ApiClient.client.login(request).apply {
            // enqueue runs the request asynchronously, and exactly one of the two overrides below
            // is invoked per call.
            enqueue(object : Callback<LoginResponse> {
                override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                    // Only status 200 counts as success. For a 201 or 204, Retrofit gives a null
                    // errorBody, Gson returns null for a null string, reading message then throws,
                    // and the catch reports the generic text.
                    if (response.code() == 200) {
                        onResponse.onSuccess(response)
                    } else {
                        try {
                            // string() consumes the error body stream, so it cannot be read again
                            // after this parse; an error page that is not JSON makes Gson throw,
                            // and the catch turns that into the fallback message.
                            val msgResponse = Gson().fromJson(
                                response.errorBody()?.string(),
                                SimpleResponse::class.java
                            )
                            onResponse.onFailure(msgResponse.message)
                        } catch (e: java.lang.Exception) {
                            // Catches any Exception from reading or parsing the body, including
                            // the null dereference when no error body exists, so onFailure still
                            // fires exactly once.
                            onResponse.onFailure("Something went wrong.")
                        }
                    }
                }

                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                    // Reached for transport problems such as no network or a timeout, and for a
                    // body the converter could not turn into LoginResponse; t.message can be null,
                    // which is why onFailure takes String?.
                    onResponse.onFailure(t.message)
                }
            })
        }
    }

    /**
     * Fetches version data through ApiClient.client, with the same 200/error/failure split as
     * login.
     */
    fun getVersion(
        onResponse: OnResponse
    ) {
        ApiClient.client.getVersion().apply {
            enqueue(object : Callback<VersionResponse> {
                override fun onResponse(call: Call<VersionResponse>, response: Response<VersionResponse>) {
                    // Logged before the status check, so a non-200 reply logs the text null:
                    // body() is null there and Gson serializes null that way.
                    Log.e("<<<Response>>>", Gson().toJson(response.body()))
                    if (response.code() == 200) {
                        onResponse.onSuccess(response)
                    } else {
                        try {
                            val msgResponse = Gson().fromJson(
                                response.errorBody()?.string(),
                                SimpleResponse::class.java
                            )
                            onResponse.onFailure(msgResponse.message)
                        } catch (e: java.lang.Exception) {
                            onResponse.onFailure("Something went wrong.")
                        }
                    }
                }

                override fun onFailure(call: Call<VersionResponse>, t: Throwable) {
                    onResponse.onFailure(t.message)
                }
            })
        }
    }

    /**
     * Takes no request data; the success body is a PointsEarnedResponse, which the caller must
     * cast from the untyped Response.
     */
    fun getPointsEarned(
        onResponse: OnResponse
    ) {
        // Uses ServiceGenerator.client rather than ApiClient.client; whatever differs between the
        // two clients applies to this and every later method.
        ServiceGenerator.client.getPointsEarned().apply {
            enqueue(object : Callback<PointsEarnedResponse> {
                override fun onResponse(
                    call: Call<PointsEarnedResponse>,
                    response: Response<PointsEarnedResponse>
                ) {
                    Log.e("<<<Response>>>", Gson().toJson(response.body()))
                    if (response.code() == 200) {
                        onResponse.onSuccess(response)
                    } else {
                        try {
                            val msgResponse = Gson().fromJson(
                                response.errorBody()?.string(),
                                SimpleResponse::class.java
                            )
                            onResponse.onFailure(msgResponse.message)
                        } catch (e: java.lang.Exception) {
                            onResponse.onFailure("Something went wrong.")
                        }
                    }
                }

                override fun onFailure(call: Call<PointsEarnedResponse>, t: Throwable) {
                    onResponse.onFailure(t.message)
                }
            })
        }
    }

    /**
     * Same request-and-dispatch flow; on success the body is a GoalResponse.
     */
    fun getGoal(
        onResponse: OnResponse
    ) {
        ServiceGenerator.client.getGoal().apply {
            enqueue(object : Callback<GoalResponse> {
                override fun onResponse(call: Call<GoalResponse>, response: Response<GoalResponse>) {
                    Log.e("<<<Response>>>", Gson().toJson(response.body()))
                    if (response.code() == 200) {
                        onResponse.onSuccess(response)
                    } else {
                        try {
                            val msgResponse = Gson().fromJson(
                                response.errorBody()?.string(),
                                SimpleResponse::class.java
                            )
                            onResponse.onFailure(msgResponse.message)
                        } catch (e: java.lang.Exception) {
                            onResponse.onFailure("Something went wrong.")
                        }
                    }
                }

                override fun onFailure(call: Call<GoalResponse>, t: Throwable) {
                    onResponse.onFailure(t.message)
                }
            })
        }
    }

    /**
     * On success onSuccess still receives the full Response, so the complete user list reaches the
     * caller even though the log below records only the status.
     */
    fun getTopUsers(
        onResponse: OnResponse
    ) {
        ServiceGenerator.client.getTopUsers().apply {
            enqueue(object : Callback<TopUserResponse> {
                override fun onResponse(
                    call: Call<TopUserResponse>,
                    response: Response<TopUserResponse>
                ) {
                    // Only the status: the listed users carry their passwords, tokens and codes.
                    Log.e("<<<Response>>>", response.code().toString())
                    if (response.code() == 200) {
                        onResponse.onSuccess(response)
                    } else {
                        try {
                            val msgResponse = Gson().fromJson(
                                response.errorBody()?.string(),
                                SimpleResponse::class.java
                            )
                            onResponse.onFailure(msgResponse.message)
                        } catch (e: java.lang.Exception) {
                            onResponse.onFailure("Something went wrong.")
                        }
                    }
                }

                override fun onFailure(call: Call<TopUserResponse>, t: Throwable) {
                    onResponse.onFailure(t.message)
                }
            })
        }
    }

    /**
     * Same flow; the success body is a MiningCurrencyResponse.
     */
    fun getMiningCurrency(
        onResponse: OnResponse
    ) {
        ServiceGenerator.client.getMiningCurrency().apply {
            enqueue(object : Callback<MiningCurrencyResponse> {
                override fun onResponse(
                    call: Call<MiningCurrencyResponse>,
                    response: Response<MiningCurrencyResponse>
                ) {
                    Log.e("<<<Response>>>", Gson().toJson(response.body()))
                    if (response.code() == 200) {
                        onResponse.onSuccess(response)
                    } else {
                        try {
                            val msgResponse = Gson().fromJson(
                                response.errorBody()?.string(),
                                SimpleResponse::class.java
                            )
                            onResponse.onFailure(msgResponse.message)
                        } catch (e: java.lang.Exception) {
                            onResponse.onFailure("Something went wrong.")
                        }
                    }
                }

                override fun onFailure(call: Call<MiningCurrencyResponse>, t: Throwable) {
                    onResponse.onFailure(t.message)
                }
            })
        }
    }

    /**
     * Same flow; the success body is a Last7DaysResponse.
     */
    fun getLastSevenDaysData(
        onResponse: OnResponse
    ) {
        ServiceGenerator.client.getLastSevenDaysData().apply {
            enqueue(object : Callback<Last7DaysResponse> {
                override fun onResponse(
                    call: Call<Last7DaysResponse>,
                    response: Response<Last7DaysResponse>
                ) {
                    Log.e("<<<Response>>>", Gson().toJson(response.body()))
                    if (response.code() == 200) {
                        onResponse.onSuccess(response)
                    } else {
                        try {
                            val msgResponse = Gson().fromJson(
                                response.errorBody()?.string(),
                                SimpleResponse::class.java
                            )
                            onResponse.onFailure(msgResponse.message)
                        } catch (e: java.lang.Exception) {
                            onResponse.onFailure("Something went wrong.")
                        }
                    }
                }

                override fun onFailure(call: Call<Last7DaysResponse>, t: Throwable) {
                    onResponse.onFailure(t.message)
                }
            })
        }
    }

    /**
     * Same flow; the success body is a WeeklyDataResponse.
     */
    fun getWeeklyData(
        onResponse: OnResponse
    ) {
        ServiceGenerator.client.getWeeklyData().apply {
            enqueue(object : Callback<WeeklyDataResponse> {
                override fun onResponse(
                    call: Call<WeeklyDataResponse>,
                    response: Response<WeeklyDataResponse>
                ) {
                    Log.e("<<<Response>>>", Gson().toJson(response.body()))
                    if (response.code() == 200) {
                        onResponse.onSuccess(response)
                    } else {
                        try {
                            val msgResponse = Gson().fromJson(
                                response.errorBody()?.string(),
                                SimpleResponse::class.java
                            )
                            onResponse.onFailure(msgResponse.message)
                        } catch (e: java.lang.Exception) {
                            onResponse.onFailure("Something went wrong.")
                        }
                    }
                }

                override fun onFailure(call: Call<WeeklyDataResponse>, t: Throwable) {
                    onResponse.onFailure(t.message)
                }
            })
        }
    }

    /**
     * Posts request and expects a SimpleResponse both on success and as the parsed error body, so
     * one model describes either outcome.
     */
    fun addRecord(
        request: AddRecordRequest,
        onResponse: OnResponse
    ) {
        ServiceGenerator.client.addRecord(request).apply {
            enqueue(object : Callback<SimpleResponse> {
                override fun onResponse(
                    call: Call<SimpleResponse>,
                    response: Response<SimpleResponse>
                ) {
                    Log.e("<<<Response>>>", Gson().toJson(response.body()))
                    // A 200 hands the whole Response to onSuccess, so the caller reads the
                    // SimpleResponse from response.body() itself; the message is not passed
                    // through as it is on failure.
                    if (response.code() == 200) {
                        onResponse.onSuccess(response)
                    } else {
                        try {
                            val msgResponse = Gson().fromJson(
                                response.errorBody()?.string(),
                                SimpleResponse::class.java
                            )
                            onResponse.onFailure(msgResponse.message)
                        } catch (e: java.lang.Exception) {
                            onResponse.onFailure("Something went wrong.")
                        }
                    }
                }

                override fun onFailure(call: Call<SimpleResponse>, t: Throwable) {
                    onResponse.onFailure(t.message)
                }
            })
        }
    }

    /**
     * The one callback contract shared by all methods; an implementation should expect exactly one
     * of its two methods per request.
     */
    interface OnResponse {
        /**
         * Typed as Response<*>, so the caller must cast body() to the model its request returns,
         * for example GoalResponse after getGoal; a wrong cast fails only at run time.
         */
        fun onSuccess(response: Response<*>)

        /**
         * Receives the server's message, the fixed fallback text, or a throwable's message, and
         * that last one can be null.
         */
        fun onFailure(message: String?)
    }

}
