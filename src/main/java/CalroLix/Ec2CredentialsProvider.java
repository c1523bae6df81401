/*
 * Obtains temporary AWS credentials from the EC2 instance metadata service and keeps them in
 * fields for the getters. fetchCredentials first probes the service without a token. Only if that
 * probe fails does it request an IMDSv2 session token with a PUT and attach it to later requests.
 * It then finds the role name, from the role listing or, when that request fails, from the
 * instance profile ARN, and reads that role's credential document. Failing to reach the service or
 * to read a usable role or credential reply raises an error with code 500, except for a credential
 * document that carries its own Code and Message.
 */
package CalroLix;

public class Ec2CredentialsProvider {
  private final String TOKEN_TTL_HEADER = "X-aws-ec2-metadata-token-ttl-seconds";
  private final String TOKEN_HEADER = "X-aws-ec2-metadata-token";
  private final Connection connection;
  /**
   * These four are filled only by fetchCredentials from the credential document and are null
   * before that.
   */
  private String accessKeyId = null;
  private String secretAccessKey = null;
  private String sessionToken = null;
  private String expiration = null;

  public Ec2CredentialsProvider(Connection connection) {
    this.connection = connection;
  }

  public void fetchCredentials(ConnectionProps connectionProps) throws SqlException {
    String role = null;
    // One request and one exchange serve all three lookups below; only the URL and token flag
    // change between them, so a session token header set here carries over.
    HttpRequest request = new HttpRequest(connectionProps, this.connection.getTimeout());
    HttpExchange exchange = new HttpExchange(request);
    request.setNoCache(true);
    request.setFollowRedirects(true);
    request.getHeaders().add(TOKEN_HEADER);
    // A token is requested only when the untokened probe fails; a null token, from a failed PUT,
    // means the requests go out without one.
    if (!isTokenNotRequired(connectionProps)) {
      String token = fetchToken(connectionProps);
      if (token != null)
        request.setHeader(TOKEN_HEADER, token.trim());
    }
    try {
      request.setUrl("http://169.254.169.254/latest/meta-data/iam/security-credentials");
      HttpTransport transport = new HttpTransport();
      role = transport.send(exchange, "GET");
    } catch (Exception e) {
      // fall back to the instance profile ARN to find the role name
      String response;
      try {
        request.setUrl("http://169.254.169.254/latest/meta-data/iam/info");
        HttpTransport transport = new HttpTransport();
        response = transport.send(exchange, "GET");
      } catch (Exception credsEx) {
        throw ErrorFactory.create("500",
            ErrorFactory.message("Unable to get Amazon EC2 credentials. Please make sure a Role"
                + " is configured."),
            new Object[0]);
      }
      // The info reply must be a JSON object; an empty or non-object body gets the same 500 error
      // as a failed request.
      if (StringUtils.isEmpty(response) || !response.trim().startsWith("{")) {
        throw ErrorFactory.create("500",
            ErrorFactory.message("Unable to get Amazon EC2 credentials. Please make sure a Role"
                + " is configured."),
            new Object[0]);
      }
      JsonReader reader = new JsonReader();
      reader.setInput(response);
      reader.parse();
      if (!reader.hasPath("/json/InstanceProfileArn")) {
        throw ErrorFactory.create("500",
            ErrorFactory.message("Unable to get Amazon EC2 credentials. Please make sure a"
                + " Role is configured."),
            new Object[0]);
      }
      String arn = reader.getValue();
      arn = StringUtils.unquote(arn, true);
      // The role name is the text after the last slash of the ARN, so 'a/b/MyRole' gives 'MyRole';
      // an ARN without a slash is used whole, since lastIndexOf returns -1.
      role = arn.substring(arn.lastIndexOf('/') + 1);
    }
    String credsUrl;
    String credentials;
    try {
      request.setTokenAuth(true);
      credsUrl =
          "http://169.254.169.254/latest/meta-data/iam/security-credentials/"
              + StringUtils.urlEncode(role);
      request.setUrl(credsUrl);
      HttpTransport httpTransport = new HttpTransport();
      credentials = httpTransport.send(exchange, "GET");
    } catch (Exception e) {
      throw ErrorFactory.create("500",
          ErrorFactory.message("Unable to get Amazon EC2 credentials. Please make sure a Role is"
              + " configured."),
          new Object[0]);
    }
    // Only a reply that starts with '{' after trimming is parsed; anything else falls through to
    // the 500 error at the end.
    if (!StringUtils.isEmpty(credentials) && credentials.trim().startsWith("{")) {
      JsonReader jsonReader = new JsonReader();
      jsonReader.setLenient(true);
      jsonReader.setInput(credentials);
      jsonReader.parse();
      // A document holding both Code and Message is a service error, and its own code and message
      // are thrown instead of credentials being read.
      if (jsonReader.hasField("/json/Code") && jsonReader.hasField("/json/Message")) {
        jsonReader.select("/json/Code");
        String code = jsonReader.getValue();
        code = StringUtils.unquote(code, true);
        jsonReader.select("/json/Message");
        String message = jsonReader.getValue();
        message = StringUtils.unquote(message, true);
        throw ErrorFactory.create(code, message, new Object[0]);
      } else {
        // Each field is read by selecting its path and unquoting the value; this return is the
        // method's only normal exit.
        jsonReader.select("/json/AccessKeyId");
        this.accessKeyId = StringUtils.unquote(jsonReader.getValue(), true);
        jsonReader.select("/json/SecretAccessKey");
        this.secretAccessKey = StringUtils.unquote(jsonReader.getValue(), true);
        jsonReader.select("/json/Token");
        this.sessionToken = StringUtils.unquote(jsonReader.getValue(), true);
        jsonReader.select("/json/Expiration");
        this.expiration = StringUtils.unquote(jsonReader.getValue(), true);
        return;
      }
    }
    throw ErrorFactory.create("500",
        ErrorFactory.message(
            "Unable to get Amazon EC2 credentials. Please make sure a Role is configured."),
        new Object[0]);
  }

  /**
   * Returns true when a plain request to the metadata root succeeds without a token; any
   * SqlException is logged and means a token is needed.
   */
  private boolean isTokenNotRequired(ConnectionProps connectionProps) throws SqlException {
    HttpRequest request = new HttpRequest(connectionProps, this.connection.getTimeout());
    request.setUrl("http://169.254.169.254/latest/meta-data/");
    try {
      HttpExchange exchange = new HttpExchange(request);
      exchange.execute();
      return true;
    } catch (SqlException ex) {
      String message = StringUtils.getMessage(ex);
      this.connection.logMessage(
          StringUtils.format("Error retrieving instance metadata without a token: {0}.", message),
          1);
      return false;
    }
  }

  /**
   * Requests a session token with a PUT that asks for a 300-second lifetime; a failure is logged
   * and yields null, so the caller goes on without a token.
   */
  private String fetchToken(ConnectionProps connectionProps) {
    try {
      this.connection.logMessage("Attempting to retrieve an IMDSv2 Metadata Token.", 1);
      HttpRequest request = new HttpRequest(connectionProps, this.connection.getTimeout());
      request.setHeader(TOKEN_TTL_HEADER, "300");
      request.setTokenAuth(true);
      request.setUrl("http://169.254.169.254/latest/api/token");
      HttpExchange exchange = new HttpExchange(request);
      HttpTransport transport = new HttpTransport();
      return transport.send(exchange, "PUT");
    } catch (SqlException ex) {
      this.connection.logMessage("Error getting IMDSv2 Metadata Token: " + StringUtils.getMessage(ex), 1);
      return null;
    }
  }

  public String getAccessKeyId() {
    return this.accessKeyId;
  }

  public String getSecretAccessKey() {
    return this.secretAccessKey;
  }

  public String getSessionToken() {
    return this.sessionToken;
  }

  public String getExpiration() {
    return this.expiration;
  }
}
