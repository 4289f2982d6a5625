package com.mirino.account.bluestacksAccountsApi.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for AccountEndpointRegisterRequest.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON that is
 * transmitted over HTTP when working with the bluestacksAccountsApi.
 * </p>
 */
@SuppressWarnings("javadoc")
public final class AccountEndpointRegisterRequest extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key("access_token")
  private java.lang.String accessToken;

  /**
   * The value may be {@code null}.
   */
  @Key("app_version")
  private java.lang.String appVersion;

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.lang.String email;

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.lang.String guid;

  /**
   * The value may be {@code null}.
   */
  @Key("is_ots")
  private java.lang.Boolean isOts;

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.lang.String locale;

  /**
   * The value may be {@code null}.
   */
  @Key
  private java.lang.String oem;

  /**
   * The value may be {@code null}.
   */
  @Key("prod_version")
  private java.lang.String prodVersion;

  /**
   * The value may be {@code null}.
   */
  @Key("service_name")
  private java.lang.String serviceName;

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getAccessToken() {
    return accessToken;
  }

  /**
   * @param accessToken accessToken or {@code null} for none
   */
  public AccountEndpointRegisterRequest setAccessToken(java.lang.String accessToken) {
    // Serialized under "access_token". The fields app_version, is_ots, prod_version and
    // service_name also use snake_case keys, while the rest use their field names. A field left
    // null is omitted from the JSON body, so the server sees the key as absent.
    this.accessToken = accessToken;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getAppVersion() {
    return appVersion;
  }

  /**
   * @param appVersion appVersion or {@code null} for none
   */
  public AccountEndpointRegisterRequest setAppVersion(java.lang.String appVersion) {
    this.appVersion = appVersion;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getEmail() {
    return email;
  }

  /**
   * @param email email or {@code null} for none
   */
  public AccountEndpointRegisterRequest setEmail(java.lang.String email) {
    this.email = email;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getGuid() {
    return guid;
  }

  /**
   * @param guid guid or {@code null} for none
   */
  public AccountEndpointRegisterRequest setGuid(java.lang.String guid) {
    this.guid = guid;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.Boolean getIsOts() {
    return isOts;
  }

  /**
   * @param isOts isOts or {@code null} for none
   */
  public AccountEndpointRegisterRequest setIsOts(java.lang.Boolean isOts) {
    // A Boolean rather than a boolean, so three states exist: null (key absent), true and false. A
    // caller that unboxes it without a null check gets a NullPointerException.
    this.isOts = isOts;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getLocale() {
    return locale;
  }

  /**
   * @param locale locale or {@code null} for none
   */
  public AccountEndpointRegisterRequest setLocale(java.lang.String locale) {
    this.locale = locale;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getOem() {
    return oem;
  }

  /**
   * @param oem oem or {@code null} for none
   */
  public AccountEndpointRegisterRequest setOem(java.lang.String oem) {
    this.oem = oem;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getProdVersion() {
    return prodVersion;
  }

  /**
   * @param prodVersion prodVersion or {@code null} for none
   */
  public AccountEndpointRegisterRequest setProdVersion(java.lang.String prodVersion) {
    this.prodVersion = prodVersion;
    return this;
  }

  /**
   * @return value or {@code null} for none
   */
  public java.lang.String getServiceName() {
    return serviceName;
  }

  /**
   * @param serviceName serviceName or {@code null} for none
   */
  public AccountEndpointRegisterRequest setServiceName(java.lang.String serviceName) {
    this.serviceName = serviceName;
    return this;
  }

  /**
   * A declared key name such as "app_version" sets the matching field. Any other name is kept as
   * an unknown key and is still serialized with the body. The cast holds because the superclass
   * returns this.
   */
  @Override
  public AccountEndpointRegisterRequest set(String fieldName, Object value) {
    return (AccountEndpointRegisterRequest) super.set(fieldName, value);
  }

  /**
   * Only narrows the return type so callers avoid a cast.
   */
  @Override
  public AccountEndpointRegisterRequest clone() {
    return (AccountEndpointRegisterRequest) super.clone();
  }

}
