/*
 * Reply holding the list of offline activity entries, or null.
 */
package co.valmera.app.data.model.offline

data class OfflineActivityResponse(val data: ArrayList<OfflineActivity>?)
