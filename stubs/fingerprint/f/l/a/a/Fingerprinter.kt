// Stand-in for the device-fingerprint library: hashes this device's values.
package f.l.a.a

import android.content.Context
import android.os.Build
import android.provider.Settings
import f.l.a.a.i.StabilityLevel
import java.security.MessageDigest

class Fingerprinter(private val context: Context, private val version: Int) {
    fun getFingerprint(level: StabilityLevel, listener: (FingerprintResult) -> Unit) {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        val values = listOf(Build.BOARD, Build.BRAND, Build.DEVICE, Build.HARDWARE, Build.MODEL, androidId, version, level)
        val hash = MessageDigest.getInstance("SHA-256").digest(values.joinToString("|").toByteArray())
        listener(FingerprintResult(hash.joinToString("") { "%02x".format(it) }))
    }
}
