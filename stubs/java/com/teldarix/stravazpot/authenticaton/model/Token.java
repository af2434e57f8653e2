// Stand-in for StravaZpot's access token: its text is the value of an Authorization header.
package com.teldarix.stravazpot.authenticaton.model;

public class Token {

    private final String value;

    public Token(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "Bearer " + value;
    }
}
