/*
 * Gson request body for a token refresh: grant_type is fixed to "refresh_token", and refresh_token
 * comes from the constructor.
 */
package edu.harvard.hbsp.coursepack.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Json object for Refresh Token Request Body
 */
public class RefreshRequest {
    @SerializedName("grant_type")
    public String grantType = "refresh_token";

    @SerializedName("refresh_token")
    public String refreshToken;

    public RefreshRequest(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
