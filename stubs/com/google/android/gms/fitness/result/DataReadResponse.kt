/*
 * Stand-in for Google Fit's read response (play-services-fitness is not served). Not the real
 * service.
 */
package com.google.android.gms.fitness.result

import com.google.android.gms.fitness.data.Bucket

class DataReadResponse(val buckets: List<Bucket>)
