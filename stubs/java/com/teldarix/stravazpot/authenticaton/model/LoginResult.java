// Stand-in for StravaZpot's LoginResult: what the token exchange answered.
package com.teldarix.stravazpot.authenticaton.model;

public class LoginResult {

    private final Token token;

    public LoginResult(Token token) {
        this.token = token;
    }

    public Token getToken() {
        return token;
    }
}
