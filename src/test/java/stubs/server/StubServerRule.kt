package stubs.server

import android.net.Uri
import android.os.Looper.getMainLooper
import co.arya.wuanz.R
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf

/** Runs the stub server on the port of the app's base URL for each test. */
class StubServerRule : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        server = StubServer(Uri.parse(getApplication().getString(R.string.base_url)).port).start()
    }

    override fun after() = server.stop()
}

/** Runs the main looper until the condition holds, as replies arrive from the server. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
        shadowOf(getMainLooper()).idle()
    }
}
