// Stand-in for Google Play services' ConnectionResult: the type the connection-failed listeners take.
// The stand-in client never fails to connect, so none is made.
package com.google.android.gms.common;

public final class ConnectionResult {
}
