package com.mirino.account.bluestacksAccountsApi;

import com.mirino.account.bluestacksAccountsApi.model.AccountEndpointRegisterRequest;
import com.mirino.account.bluestacksAccountsApi.model.AccountEndpointRegisterResponse;
import com.google.api.client.googleapis.GoogleUtils;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Preconditions;

import java.io.IOException;

/**
 * Service definition for BluestacksAccountsApi (v2).
 */
public class BluestacksAccountsApi extends AbstractGoogleJsonClient {

  static {
    // Runs once when the class loads. Any google-api-client whose major version is not 1, or whose
    // minor version is below 15, makes loading fail with an IllegalStateException, so a wrong
    // library version fails at first use of the class rather than at the first request.
    Preconditions.checkState(
        GoogleUtils.MAJOR_VERSION == 1 && GoogleUtils.MINOR_VERSION >= 15,
        "You are currently running with version %s of google-api-client. " +
        "You need at least version 1.15 of google-api-client to run version " +
        "1.22.0 of the bluestacksAccountsApi library.", GoogleUtils.VERSION);
  }

  /**
   * The default encoded root URL of the service.
   */
  public static final String DEFAULT_ROOT_URL = "https://accounts-service.example/_ah/api/";

  /**
   * The default encoded service path of the service.
   */
  public static final String DEFAULT_SERVICE_PATH = "bluestacksAccountsApi/v2/";

  /**
   * The default encoded base URL of the service.
   */
  public static final String DEFAULT_BASE_URL = DEFAULT_ROOT_URL + DEFAULT_SERVICE_PATH;

  /**
   * Constructor.
   *
   * <p>
   * Use {@link Builder} if you need to specify any of the optional parameters.
   * </p>
   *
   * @param transport HTTP transport
   * @param jsonFactory JSON factory
   * @param httpRequestInitializer HTTP request initializer or {@code null} for none
   */
  public BluestacksAccountsApi(
      HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer httpRequestInitializer) {
    // Goes through a Builder so that this constructor and Builder.build() share one path. The root
    // URL and service path here are always the defaults.
    this(new Builder(transport, jsonFactory, httpRequestInitializer));
  }

  /**
   * @param builder builder
   */
  BluestacksAccountsApi(Builder builder) {
    super(builder);
  }

  /**
   * Every request this client creates passes through here before it is returned. It adds nothing
   * beyond the superclass, so per-request setup common to all methods belongs in this override.
   */
  @Override
  protected void initialize(AbstractGoogleClientRequest<?> httpClientRequest) throws IOException {
    super.initialize(httpClientRequest);
  }

  /**
   * Create a request for the method "registerUser2".
   *
   * This request holds the parameters needed by the bluestacksAccountsApi server.  After setting any
   * optional parameters, call the {@link RegisterUser2#execute()} method to invoke the remote
   * operation.
   *
   * @param content the {@link AccountEndpointRegisterRequest}
   * @return the request
   */
  public RegisterUser2 registerUser2(
      AccountEndpointRegisterRequest content) throws IOException {
    // The request must be initialized before it reaches the caller, as the constructor contract
    // requires. Without this step, an initializer set on the Builder would not apply to it.
    RegisterUser2 result = new RegisterUser2(content);
    initialize(result);
    return result;
  }

  /**
   * POST request for "register_user2", resolved against the base URL. With default settings the
   * target is DEFAULT_ROOT_URL + DEFAULT_SERVICE_PATH + REST_PATH. The body is serialized from the
   * given content, and the reply is parsed into AccountEndpointRegisterResponse.
   */
  public class RegisterUser2 extends BluestacksAccountsApiRequest<AccountEndpointRegisterResponse> {

    private static final String REST_PATH = "register_user2";

    /**
     * Create a request for the method "registerUser2".
     *
     * This request holds the parameters needed by the bluestacksAccountsApi server.  After
     * setting any optional parameters, call the {@link RegisterUser2#execute()} method to invoke
     * the remote operation. <p> {@link BluestacksAccountsApi#initialize(com.google.api.client.googleapis.
     * services.AbstractGoogleClientRequest)} must be called to initialize this instance immediately
     * after invoking the constructor. </p>
     *
     * @param content the {@link AccountEndpointRegisterRequest}
     */
    protected RegisterUser2(AccountEndpointRegisterRequest content) {
      // Passing BluestacksAccountsApi.this binds the request to its enclosing client, so a
      // RegisterUser2 can only be made from a client instance.
      super(BluestacksAccountsApi.this, "POST", REST_PATH, content, AccountEndpointRegisterResponse.class);
    }

    /**
     * These overrides only narrow the return type so chained calls keep the RegisterUser2 type.
     * The cast always holds because the superclass setter returns this.
     */
    @Override
    public RegisterUser2 setAlt(java.lang.String alt) {
      return (RegisterUser2) super.setAlt(alt);
    }

    @Override
    public RegisterUser2 setFields(java.lang.String fields) {
      return (RegisterUser2) super.setFields(fields);
    }

    @Override
    public RegisterUser2 setKey(java.lang.String key) {
      return (RegisterUser2) super.setKey(key);
    }

    @Override
    public RegisterUser2 setOauthToken(java.lang.String oauthToken) {
      return (RegisterUser2) super.setOauthToken(oauthToken);
    }

    @Override
    public RegisterUser2 setPrettyPrint(java.lang.Boolean prettyPrint) {
      return (RegisterUser2) super.setPrettyPrint(prettyPrint);
    }

    @Override
    public RegisterUser2 setQuotaUser(java.lang.String quotaUser) {
      return (RegisterUser2) super.setQuotaUser(quotaUser);
    }

    @Override
    public RegisterUser2 setUserIp(java.lang.String userIp) {
      return (RegisterUser2) super.setUserIp(userIp);
    }

    @Override
    public RegisterUser2 set(String parameterName, Object value) {
      return (RegisterUser2) super.set(parameterName, value);
    }
  }

  /**
   * Builder for {@link BluestacksAccountsApi}.
   */
  public static final class Builder extends AbstractGoogleJsonClient.Builder {

    /**
     * Returns an instance of a new builder.
     *
     * @param transport HTTP transport
     * @param jsonFactory JSON factory
     * @param httpRequestInitializer HTTP request initializer or {@code null} for none
     */
    public Builder(HttpTransport transport, JsonFactory jsonFactory,
        HttpRequestInitializer httpRequestInitializer) {
      // The final false means JSON bodies are sent and read as they are, not wrapped in an outer
      // "data" object.
      super(
          transport,
          jsonFactory,
          DEFAULT_ROOT_URL,
          DEFAULT_SERVICE_PATH,
          httpRequestInitializer,
          false);
    }

    /** Builds a new instance of {@link BluestacksAccountsApi}. */
    @Override
    public BluestacksAccountsApi build() {
      return new BluestacksAccountsApi(this);
    }

    /**
     * The Builder overrides only narrow the return type to Builder, so configuration calls can be
     * chained.
     */
    @Override
    public Builder setRootUrl(String rootUrl) {
      return (Builder) super.setRootUrl(rootUrl);
    }

    @Override
    public Builder setServicePath(String servicePath) {
      return (Builder) super.setServicePath(servicePath);
    }

    @Override
    public Builder setHttpRequestInitializer(HttpRequestInitializer httpRequestInitializer) {
      return (Builder) super.setHttpRequestInitializer(httpRequestInitializer);
    }

    @Override
    public Builder setApplicationName(String applicationName) {
      return (Builder) super.setApplicationName(applicationName);
    }

    @Override
    public Builder setSuppressPatternChecks(boolean suppressPatternChecks) {
      return (Builder) super.setSuppressPatternChecks(suppressPatternChecks);
    }

    @Override
    public Builder setSuppressRequiredParameterChecks(boolean suppressRequiredParameterChecks) {
      return (Builder) super.setSuppressRequiredParameterChecks(suppressRequiredParameterChecks);
    }

    @Override
    public Builder setSuppressAllChecks(boolean suppressAllChecks) {
      return (Builder) super.setSuppressAllChecks(suppressAllChecks);
    }

    /**
     * Set the {@link BluestacksAccountsApiRequestInitializer}.
     */
    public Builder setBluestacksAccountsApiRequestInitializer(
        BluestacksAccountsApiRequestInitializer bluestacksaccountsapiRequestInitializer) {
      // Writes the same slot as setGoogleClientRequestInitializer, so whichever of the two is
      // called last wins.
      return (Builder) super.setGoogleClientRequestInitializer(bluestacksaccountsapiRequestInitializer);
    }

    @Override
    public Builder setGoogleClientRequestInitializer(
        GoogleClientRequestInitializer googleClientRequestInitializer) {
      return (Builder) super.setGoogleClientRequestInitializer(googleClientRequestInitializer);
    }
  }
}
