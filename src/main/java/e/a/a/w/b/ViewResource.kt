/*
 * One request's state, with data on success or the error on failure.
 */
package e.a.a.w.b

class ViewResource<out T>(val status: ResourceStatus, val data: T? = null, val error: Throwable? = null)
