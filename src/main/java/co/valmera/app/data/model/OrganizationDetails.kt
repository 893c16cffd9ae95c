/*
 * Carries the organization id that the data manager reads from resources.
 */
package co.valmera.app.data.model

data class OrganizationDetails(val orgId: Int)
