/*
 * Builds a Fingerprinter for the stored context and given version.
 */
package co.valmera.app.utils

import android.content.Context
import f.l.a.a.Fingerprinter

class BiometricManager(private val context: Context) {
    fun getFingerprinter(version: Int) = Fingerprinter(context, version)
}
