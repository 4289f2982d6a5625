package com.mirino.account.bluestacksAccountsApi;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.util.Key;

/**
 * BluestacksAccountsApi request.
 *
 * @param <T> the type of the response object
 */
public abstract class BluestacksAccountsApiRequest<T> extends AbstractGoogleJsonClientRequest<T> {

  /**
   * @param client Google client
   * @param method HTTP Method
   * @param uriTemplate URI template for the path relative to the base URL
   * @param content A POJO that can be serialized into JSON or {@code null} for none
   * @param responseClass response class to parse into
   */
  public BluestacksAccountsApiRequest(BluestacksAccountsApi client, String method, String uriTemplate,
      Object content, Class<T> responseClass) {
    // Only a BluestacksAccountsApi is accepted as the client, which keeps the cast in
    // getAbstractGoogleClient valid.
    super(client, method, uriTemplate, content, responseClass);
  }

  /** Value of the {@code alt} query parameter. */
  @Key
  private java.lang.String alt;

  /** Selector specifying which fields to include in a partial response. */
  @Key
  private java.lang.String fields;

  /** API key. */
  @Key
  private java.lang.String key;

  /** OAuth 2.0 token for the current user. */
  @Key("oauth_token")
  private java.lang.String oauthToken;

  /** Returns response with indentations and line breaks. */
  @Key
  private java.lang.Boolean prettyPrint;

  /** Available to use for quota purposes for server-side applications. */
  @Key
  private java.lang.String quotaUser;

  /** IP address of the site where the request originates. */
  @Key
  private java.lang.String userIp;

  /** Value of the {@code alt} query parameter.
   */
  public java.lang.String getAlt() {
    return alt;
  }

  /** Value of the {@code alt} query parameter. */
  public BluestacksAccountsApiRequest<T> setAlt(java.lang.String alt) {
    // Each @Key field goes out as a query parameter under its key name. Setting null leaves that
    // parameter out of the request.
    this.alt = alt;
    return this;
  }

  /** Selector specifying which fields to include in a partial response.
   */
  public java.lang.String getFields() {
    return fields;
  }

  /** Selector specifying which fields to include in a partial response. */
  public BluestacksAccountsApiRequest<T> setFields(java.lang.String fields) {
    this.fields = fields;
    return this;
  }

  /** API key.
   */
  public java.lang.String getKey() {
    return key;
  }

  /** API key. */
  public BluestacksAccountsApiRequest<T> setKey(java.lang.String key) {
    this.key = key;
    return this;
  }

  /** OAuth 2.0 token for the current user.
   */
  public java.lang.String getOauthToken() {
    return oauthToken;
  }

  /** OAuth 2.0 token for the current user. */
  public BluestacksAccountsApiRequest<T> setOauthToken(java.lang.String oauthToken) {
    // Sent under the name "oauth_token", not under the field name.
    this.oauthToken = oauthToken;
    return this;
  }

  /** Returns response with indentations and line breaks.
   */
  public java.lang.Boolean getPrettyPrint() {
    return prettyPrint;
  }

  /** Returns response with indentations and line breaks. */
  public BluestacksAccountsApiRequest<T> setPrettyPrint(java.lang.Boolean prettyPrint) {
    this.prettyPrint = prettyPrint;
    return this;
  }

  /** Available to use for quota purposes for server-side applications.
   */
  public java.lang.String getQuotaUser() {
    return quotaUser;
  }

  /** Available to use for quota purposes for server-side applications. */
  public BluestacksAccountsApiRequest<T> setQuotaUser(java.lang.String quotaUser) {
    this.quotaUser = quotaUser;
    return this;
  }

  /** IP address of the site where the request originates.
   */
  public java.lang.String getUserIp() {
    return userIp;
  }

  /** IP address of the site where the request originates. */
  public BluestacksAccountsApiRequest<T> setUserIp(java.lang.String userIp) {
    this.userIp = userIp;
    return this;
  }

  /**
   * Final so subclasses cannot break the cast. The cast always holds because the constructor only
   * takes a BluestacksAccountsApi.
   */
  @Override
  public final BluestacksAccountsApi getAbstractGoogleClient() {
    return (BluestacksAccountsApi) super.getAbstractGoogleClient();
  }

  /**
   * Narrows the return type for chaining. The cast holds because the superclass returns this
   * request.
   */
  @Override
  public BluestacksAccountsApiRequest<T> setDisableGZipContent(boolean disableGZipContent) {
    return (BluestacksAccountsApiRequest<T>) super.setDisableGZipContent(disableGZipContent);
  }

  @Override
  public BluestacksAccountsApiRequest<T> setRequestHeaders(HttpHeaders headers) {
    return (BluestacksAccountsApiRequest<T>) super.setRequestHeaders(headers);
  }

  @Override
  public BluestacksAccountsApiRequest<T> set(String parameterName, Object value) {
    return (BluestacksAccountsApiRequest<T>) super.set(parameterName, value);
  }
}
