/*
 * Carries the country ISO code that the data manager reads from resources.
 */
package co.valmera.app.data.model

data class CountryDetails(val countryISO: String)
