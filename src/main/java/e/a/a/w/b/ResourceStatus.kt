/*
 * Stages that a ViewResource reports for one request.
 */
package e.a.a.w.b

enum class ResourceStatus { LOADING, SUCCESS, ERROR }
