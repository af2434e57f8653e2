/*
 * Shared constants: participant state names, country-code sets, a lookup table of three-digit
 * fractional suffixes, and a file-path prefix for route snapshots. Initialising this class reads
 * VDApplication.getInstance(), so it must not load before the application's onCreate.
 */
package co.alreza.app.common;

import co.alreza.app.VDApplication;
import co.alreza.app.model.enumtype.ParticipantState;

import java.util.Arrays;
import java.util.List;

public class Const {
	/**
	 * Holds the enum names as strings, in this fixed order, so they can be compared against string
	 * values.
	 */
	public static final List<String> participantStates = Arrays.asList(
			ParticipantState.Joined.name(),
			ParticipantState.Invited.name(),
			ParticipantState.Processing.name(),
			ParticipantState.Declined.name(),
			ParticipantState.Request.name()
	);
	public static final String[] countryCodes = {"US", "GB", "LR", "MM"};
	/**
	 * Same as countryCodes but without "GB".
	 */
	public static final String[] limitedCountryCodes = {"US", "LR", "MM"};

	// zero-padded fractional parts ".000" to ".999"
	public static final String[] fractionSuffixes = new String[1000];

	/**
	 * Derived from the app's private files directory. Callers append the rest of the file name to
	 * this prefix.
	 */
	public static final String routeSnapshotPrefix = VDApplication.getInstance().getFilesDir() + "/route-snapshot_";

	static {
		for (int i = 0; i < 1000; i++) {
			// Index 7 gives ".007", 42 gives ".042" and 123 gives ".123", so any value from 0 to
			// 999 maps to exactly three digits.
			if (i < 10) {
				fractionSuffixes[i] = ".00" + i;
			} else if (i >= 10 && i < 100) {
				fractionSuffixes[i] = ".0" + i;
			} else if (i >= 100 && i < 1000) {
				fractionSuffixes[i] = "." + i;
			}
		}
	}
}
