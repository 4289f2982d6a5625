package com.mirino.account.bluestacksAccountsApi.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for AccountEndpointRegisterResponse.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the bluestacksAccountsApi.
 * </p>
 */
@SuppressWarnings("javadoc")
public final class AccountEndpointRegisterResponse extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key("ots_url")
  private java.lang.String otsUrl;

  /**
   * The value may be {@code null}.
   */
  @Key("show_ots")
  private java.lang.Boolean showOts;

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.lang.String state;

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.lang.Boolean success;

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.lang.String token;

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getOtsUrl() {
    // Filled from the "ots_url" key of the reply. If the key is missing, the field stays null.
    return otsUrl;
  }

  /**
   * @param otsUrl otsUrl or {@code null} for none
   */
  public AccountEndpointRegisterResponse setOtsUrl(java.lang.String otsUrl) {
    this.otsUrl = otsUrl;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.Boolean getShowOts() {
    // Null means "show_ots" was absent, which differs from false. Unboxing without a null check
    // throws a NullPointerException.
    return showOts;
  }

  /**
   * @param showOts showOts or {@code null} for none
   */
  public AccountEndpointRegisterResponse setShowOts(java.lang.Boolean showOts) {
    this.showOts = showOts;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getState() {
    return state;
  }

  /**
   * @param state state or {@code null} for none
   */
  public AccountEndpointRegisterResponse setState(java.lang.String state) {
    this.state = state;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.Boolean getSuccess() {
    // Null when the reply had no "success" key, so a caller should treat it as distinct from an
    // explicit false.
    return success;
  }

  /**
   * @param success success or {@code null} for none
   */
  public AccountEndpointRegisterResponse setSuccess(java.lang.Boolean success) {
    this.success = success;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getToken() {
    return token;
  }

  /**
   * @param token token or {@code null} for none
   */
  public AccountEndpointRegisterResponse setToken(java.lang.String token) {
    this.token = token;
    return this;
  }

  /**
   * Reply keys with no declared field are kept as unknown keys and can still be read with get. The
   * cast holds because the superclass returns this.
   */
  @Override
  public AccountEndpointRegisterResponse set(String fieldName, Object value) {
    return (AccountEndpointRegisterResponse) super.set(fieldName, value);
  }

  @Override
  public AccountEndpointRegisterResponse clone() {
    return (AccountEndpointRegisterResponse) super.clone();
  }

}
