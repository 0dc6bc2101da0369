/*
 * The sign-in request body. It holds the given username and password, plus grantType fixed at
 * "password" and serialized under the JSON name grant_type.
 */
package edu.harvard.hbsp.coursepack.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Json object for Sign In Request Body
 */
public class SignInRequest {
    @SerializedName("grant_type")
    public String grantType = "password";

    public String username;

    public String password;

    public SignInRequest(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
