// Stand-in for the device-fingerprint library: a fingerprint result.
package f.l.a.a

class FingerprintResult(val fingerprint: String)
