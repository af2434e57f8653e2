// Stand-in for Google Play services' AutocompleteFilter: the filter type the autocomplete call takes. The
// app passes none (null), so it has no settings here.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
}
