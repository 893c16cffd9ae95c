/*
 * Groups small enums, each pairing a name with its int or string value.
 */
package co.valmera.app.utils

object AppConstants {
    enum class YesNo(val value: Int) { YES(1), NO(0) }

    enum class EventType(val eventType: String) { LOGIN_EVENT("login") }

    enum class ContentType(val value: Int) { VIDEO(1) }
}
