/*
 * Holds the fields of an auth token reply, plus the inherited error string.
 */
package edu.harvard.hbsp.coursepack.api.model;

public class AuthTokenResponse extends BaseResponse {
    public String accessToken;
    public long expiresIn;
    public String tokenType;
    public String refreshToken;
}
