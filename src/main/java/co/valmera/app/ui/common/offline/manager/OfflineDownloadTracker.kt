package co.valmera.app.ui.common.offline.manager

import android.content.Context
import android.net.Uri
import java.io.File

/** The downloaded offline videos: one file per url, named by the url's last segment. */
class OfflineDownloadTracker(context: Context) {
    private val downloadDir = File(context.filesDir, "downloads")

    fun removeDownload(uri: Uri) {
        File(downloadDir, uri.lastPathSegment ?: return).delete()
    }
}
