/*
 * Reply envelope of the course request; the course sits under data.
 */
package co.valmera.app.data.model.liveClasses

data class LiveSessionCourseDetails(val data: Data) {
    data class Data(val course: LiveSessionCourse?)
}
