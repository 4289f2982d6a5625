/*
 * Holds the popup response parsed from JSON by Jackson, with snake_case keys mapped onto fields;
 * LocaleChangeListener reads showPaywall and paywallUrl from it.
 */
package com.mirino.account.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Keys not listed here are skipped instead of failing the parse, so
 * {"show_paywall":true,"extra":1} still yields showPaywall true.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PopUpData {

    @JsonProperty("state")
    private String state;

    /**
     * Boxed, so an absent key leaves it null, while the primitive boolean fields default to false.
     */
    @JsonProperty("next_request_interval")
    private Integer nextRequestInterval;

    @JsonProperty("paywall_url")
    private String paywallUrl;

    @JsonProperty("success")
    private boolean success;

    @JsonProperty("show_paywall")
    private boolean showPaywall;

    public Integer getNextRequestInterval() {
        return nextRequestInterval;
    }

    public void setNextRequestInterval(Integer nextRequestInterval) {
        this.nextRequestInterval = nextRequestInterval;
    }

    public String getPaywallUrl() {
        return paywallUrl;
    }

    public void setPaywallUrl(String paywallUrl) {
        this.paywallUrl = paywallUrl;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isShowPaywall() {
        return showPaywall;
    }

    public void setShowPaywall(boolean showPaywall) {
        this.showPaywall = showPaywall;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public String toString() {
        // Joins every field in a fixed order; an empty object gives nextRequestInterval: null,
        // paywallUrl: null, showPaywall: false, success: false, state: null.
        String str = "";
        str = str + "nextRequestInterval: " + nextRequestInterval + ", ";
        str = str + "paywallUrl: " + paywallUrl + ", ";
        str = str + "showPaywall: " + showPaywall + ", ";
        str = str + "success: " + success + ", ";
        str = str + "state: " + state;
        return str;
    }

}
