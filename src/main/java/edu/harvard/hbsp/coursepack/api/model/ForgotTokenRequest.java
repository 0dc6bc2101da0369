package edu.harvard.hbsp.coursepack.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Json Body for Forgot Token Request
 */
public class ForgotTokenRequest {
    @SerializedName("grant_type")
    final String grantType;

    public ForgotTokenRequest() {
        // Fixed grant type; the body holds no other field.
        this.grantType = "client_credentials";
    }
}
