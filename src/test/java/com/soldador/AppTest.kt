package com.soldador

import android.os.Looper
import androidx.startup.InitializationProvider
import com.google.android.gms.fitness.Fitness
import com.google.gson.Gson
import com.orhanobut.hawk.Hawk
import com.soldador.model.UserDetails
import com.squareup.picasso.PicassoProvider
import com.soldador.utils.USER
import com.soldador.utils.SERVER_URL
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication
import server.Server
import java.time.Duration

/**
 * The host's part for every test: the server replacement on this machine, the app pointed at it,
 * and the manifest's providers, which a phone starts before the app.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: Server

    @Before
    fun startServer() {
        server = Server()
        SERVER_URL = server.start()
        startProviders()
        // The watch starts each test with nothing recorded and nothing subscribed.
        listOf("points", "subscriptions").forEach {
            (Fitness::class.java.getDeclaredField(it).apply { isAccessible = true }.get(null) as MutableList<*>).clear()
        }
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /**
     * Lets the app's clock run until the condition holds, as replies arrive from other threads.
     */
    fun waitFor(condition: () -> Boolean) {
        repeat(3000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("condition not reached")
    }

    /** What a login leaves in Hawk: the user with the server's token. */
    fun logIn(token: String) {
        Hawk.put(USER, Gson().fromJson("{\"access_token\":\"$token\"}", UserDetails::class.java))
    }

    companion object {
        private var providersStarted = false

        /** WorkManager and Picasso keep the first application's, so once per JVM. */
        fun startProviders() {
            // As on a phone, the app runs in the process named after its package.
            ShadowApplication.setProcessName("com.soldador")
            RuntimeEnvironment.getApplication().applicationInfo.processName = "com.soldador"
            if (providersStarted) return
            Robolectric.setupContentProvider(InitializationProvider::class.java, "com.soldador.androidx-startup")
            Robolectric.setupContentProvider(PicassoProvider::class.java, "com.soldador.com.squareup.picasso")
            providersStarted = true
        }
    }
}
