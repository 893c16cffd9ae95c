/*
 * Lazily builds one shared data manager and stores itself as the static context in onCreate;
 * reading context before that throws.
 */
package co.valmera.app

import android.app.Application
import android.content.Context
import co.valmera.app.data.DataManager

class ValmeraApplication : Application() {
    val dataManager by lazy { DataManager(this) }

    override fun onCreate() {
        super.onCreate()
        context = this
    }

    companion object {
        lateinit var context: Context
    }
}
