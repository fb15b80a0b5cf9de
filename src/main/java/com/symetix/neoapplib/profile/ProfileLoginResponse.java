package com.symetix.neoapplib.profile;

/**
 * The login server's answer: status 0 logged in (with the session token), 1 refused, 2 error.
 */
public class ProfileLoginResponse {
    private final int status;
    private final String token;

    public ProfileLoginResponse(int status, String token) {
        this.status = status;
        this.token = token;
    }

    public int getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }
}
