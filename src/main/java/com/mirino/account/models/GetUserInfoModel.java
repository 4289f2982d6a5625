/*
 * Jackson-bound holder of the reply, with four annotated private fields and getters but no
 * setters. A missing state, email or token stays null, so callers must check before using them.
 */
package com.mirino.account.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The desktop frontend's answer to /getUserInfo. Unknown keys are ignored, and an absent
 * "success" reads as false.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetUserInfoModel {

    @JsonProperty("success")
    private boolean success;

    @JsonProperty("state")
    private String state;

    @JsonProperty("email")
    private String email;

    @JsonProperty("token")
    private String token;

    public boolean isSuccess() {
        return success;
    }

    public String getState() {
        return state;
    }

    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }
}
