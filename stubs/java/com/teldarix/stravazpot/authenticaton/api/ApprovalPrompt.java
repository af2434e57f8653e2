// Stand-in for StravaZpot's ApprovalPrompt (com.teldarix.stravazpot.authenticaton.api): the approval_prompt value
// of Strava's authorize URL.
package com.teldarix.stravazpot.authenticaton.api;

public enum ApprovalPrompt {
    AUTO("auto");

    private final String rawValue;

    ApprovalPrompt(String rawValue) {
        this.rawValue = rawValue;
    }

    @Override
    public String toString() {
        return rawValue;
    }
}
