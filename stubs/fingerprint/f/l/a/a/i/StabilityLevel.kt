// Stand-in for the device-fingerprint library: the fingerprint's stability level.
package f.l.a.a.i

enum class StabilityLevel { STABLE }
