/*
 * Acts as the single data access point: backend calls are delegated to a Retrofit client whose
 * callbacks run on the main thread, login values live in private shared preferences, and offline
 * video records live in an SQLite table. Rows are written and read through Gson, which matches
 * ContentItem properties to columns by name, while the update methods change chosen columns of the
 * row with a given id.
 */
package co.valmera.app.data

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import androidx.core.content.ContextCompat
import co.arya.wuanz.R
import co.valmera.app.data.db.offlinePlayer.ContentItem
import co.valmera.app.data.model.CountryDetails
import co.valmera.app.data.model.OrganizationDetails
import co.valmera.app.data.network.ApiService
import com.google.gson.Gson
import com.google.gson.JsonObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The client is built once per instance from the base_url resource.
 */
class DataManager(private val context: Context) : ApiService by Retrofit.Builder()
    .baseUrl(context.getString(R.string.base_url))
    .addConverterFactory(GsonConverterFactory.create())
    .callbackExecutor(ContextCompat.getMainExecutor(context))
    .build().create(ApiService::class.java) {

    private val prefs = context.getSharedPreferences("valmera", Context.MODE_PRIVATE)
    private val gson = Gson()
    /**
     * Opened on first database use; the table is created only for a new file, and onUpgrade does
     * nothing.
     */
    private val db: SQLiteDatabase by lazy {
        object : SQLiteOpenHelper(context, "valmera.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) = db.execSQL(CONTENT_TABLE)
            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
        }.writableDatabase
    }

    /**
     * Null until saved; assigning null removes the key, and apply writes in the background.
     */
    var accessToken: String?
        get() = prefs.getString("accessToken", null)
        set(value) = prefs.edit().putString("accessToken", value).apply()

    /**
     * Zero when never set.
     */
    var offlineDeletionStartTime: Long
        get() = prefs.getLong("offlineDeletionStartTime", 0)
        set(value) = prefs.edit().putLong("offlineDeletionStartTime", value).apply()

    val organizationDetails get() = OrganizationDetails(context.resources.getInteger(R.integer.org_id))
    val countryDetails get() = CountryDetails(context.getString(R.string.country_iso))

    /** Stores the item in its own row; its properties are the table's columns. */
    fun saveContent(item: ContentItem) {
        val values = ContentValues()
        // Gson leaves null properties out, so those columns stay empty; numbers go in as text,
        // which INTEGER affinity stores as integers. REPLACE swaps out the whole row with the same
        // id.
        gson.toJsonTree(item).asJsonObject.entrySet().forEach { (column, value) -> values.put(column, value.asString) }
        db.insertWithOnConflict("content", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * Each row becomes a JSON object of column text for Gson to convert; toList runs inside use,
     * so every row is read before the cursor closes.
     */
    fun getContentItems(): List<ContentItem> = db.rawQuery("SELECT * FROM content", null).use { cursor ->
        generateSequence { if (cursor.moveToNext()) cursor else null }.map { row ->
            val item = JsonObject()
            // Null columns are skipped, so a null lastSyncTime reads back as null.
            row.columnNames.forEachIndexed { i, column -> if (!row.isNull(i)) item.addProperty(column, row.getString(i)) }
            gson.fromJson(item, ContentItem::class.java)
        }.toList()
    }

    fun updateContentOfflineCountQuery(id: String, offlineViews: Int) =
        db.execSQL("UPDATE content SET numOfflineViews = ? WHERE id = ?", arrayOf<Any>(offlineViews, id))

    fun updateCurrentWatchContentDurationQuery(id: String, syncTime: String, durationAvailable: Long, lastSeek: Long, offlineDuration: Long) =
        db.execSQL(
            "UPDATE content SET lastSyncTime = ?, videoDurationAvailable = ?, lastSeek = ?, numOfflineDuration = ? WHERE id = ?",
            arrayOf<Any>(syncTime, durationAvailable, lastSeek, offlineDuration, id)
        )

    /**
     * Returns the number of rows deleted, 0 for an unknown id.
     */
    fun removeContent(id: String) = db.delete("content", "id = ?", arrayOf(id))

    /**
     * Values bind to placeholders in order, so minSeek fills videoMaxDuration and duration fills
     * videoDuration; an unknown id changes nothing.
     */
    fun syncContentQuery(
        id: String, maxCount: Int, viewCount: Int, minSeek: Long, duration: Long, lastSeek: Long,
        isMaxDurationSet: Int, isMaxCountSet: Int, syncTime: String, courseExpiryTime: Long,
        courseName: String, originalCourseId: Int, subscriberId: Int
    ) = db.execSQL(
        "UPDATE content SET videoMaxCount = ?, videoViewCount = ?, videoMaxDuration = ?, videoDuration = ?, lastSeek = ?, " +
            "isMaxDurationSet = ?, isMaxCountSet = ?, lastSyncTime = ?, expiryDateCourse = ?, courseName = ?, " +
            "originalCourseId = ?, subscriberId = ? WHERE id = ?",
        arrayOf<Any>(maxCount, viewCount, minSeek, duration, lastSeek, isMaxDurationSet, isMaxCountSet, syncTime,
            courseExpiryTime, courseName, originalCourseId, subscriberId, id)
    )

    private companion object {
        const val CONTENT_TABLE = "CREATE TABLE content (id TEXT PRIMARY KEY, courseId INTEGER, courseName TEXT, " +
            "originalCourseId INTEGER, subscriberId INTEGER, path TEXT, expiryDateCourse INTEGER, numOfflineViews INTEGER, " +
            "numOfflineDuration INTEGER, videoMaxCount INTEGER, videoMaxDuration INTEGER, videoViewCount INTEGER, " +
            "videoDuration INTEGER, lastSeek INTEGER, videoDurationAvailable INTEGER, isMaxDurationSet INTEGER, " +
            "isMaxCountSet INTEGER, lastSyncTime TEXT)"
    }
}
