package CalroLix;

/**
 * Reads temporary credentials from the EC2 instance metadata service. The four credential fields
 * stay null until fetchCredentials succeeds, and a failed call leaves them unchanged.
 */
public class Ec2CredentialsProvider {
  private final String TOKEN_TTL_HEADER = "X-aws-ec2-metadata-token-ttl-seconds";
  private final String TOKEN_HEADER = "X-aws-ec2-metadata-token";
  private final Connection log;
  private String accessKeyId = null;
  private String secretAccessKey = null;
  private String sessionToken = null;
  private String expiration = null;

  public Ec2CredentialsProvider(Connection connection) {
    this.log = connection;
  }

  public void fetchCredentials(ConnectionProps connectionProps) throws SqlException {
    String role = null;
    HttpRequest request = new HttpRequest(connectionProps, this.log.getTimeout());
    HttpExchange exchange = new HttpExchange(request);
    request.setNoCache(true);
    request.setFollowRedirects(true);
    request.getHeaders().add("X-aws-ec2-metadata-token");
    // A session token is fetched only when the metadata root does not answer a plain request.
    if (!isTokenNotRequired(connectionProps)) {
      String token = fetchToken(connectionProps);
      if (token != null)
        request.setHeader("X-aws-ec2-metadata-token", token.trim());
    }
    try {
      // This listing answers with the role name.
      request.setUrl("http://169.254.169.254/latest/meta-data/iam/security-credentials");
      HttpTransport transport = new HttpTransport();
      String response = transport.send(exchange, "GET");
      role = response;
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
      // Every failure path ends in the same error, so callers cannot tell which step failed.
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
      // The role is the ARN's last path segment: "a/b/name" gives "name". An ARN with no '/' is
      // used whole.
      role = arn.substring(arn.lastIndexOf('/') + 1);
    }
    String credsUrl;
    String credentials;
    try {
      request.setTokenAuth(true);
      // The role is URL-encoded because it becomes a path segment of the request URL.
      credsUrl =
          "http://169.254.169.254/latest/meta-data/iam/security-credentials/"
              + StringUtils.urlEncode(role);
      request.setUrl(credsUrl);
      HttpTransport httpTransport = new HttpTransport();
      String response2 = httpTransport.send(exchange, "GET");
      credentials = response2;
    } catch (Exception e) {
      throw ErrorFactory.create("500",
          ErrorFactory.message("Unable to get Amazon EC2 credentials. Please make sure a Role is"
              + " configured."),
          new Object[0]);
    }
    // Only a JSON object body is accepted; an empty or non-object body falls through to the
    // generic error below.
    if (!StringUtils.isEmpty(credentials) && credentials.trim().startsWith("{")) {
      JsonReader jsonReader3 = new JsonReader();
      jsonReader3.setLenient(true);
      jsonReader3.setInput(credentials);
      jsonReader3.parse();
      // A body carrying both Code and Message is the service's error report, rethrown with that
      // code and message.
      if (jsonReader3.hasField("/json/Code") && jsonReader3.hasField("/json/Message")) {
        jsonReader3.select("/json/Code");
        String code = jsonReader3.getValue();
        code = StringUtils.unquote(code, true);
        jsonReader3.select("/json/Message");
        String message = jsonReader3.getValue();
        message = StringUtils.unquote(message, true);
        throw ErrorFactory.create(code, message, new Object[0]);
      } else {
        // The returned values arrive quoted, so each one is unquoted before it is stored.
        jsonReader3.select("/json/AccessKeyId");
        String accessKeyId = jsonReader3.getValue();
        this.accessKeyId = StringUtils.unquote(accessKeyId, true);
        jsonReader3.select("/json/SecretAccessKey");
        String secretAccessKey = jsonReader3.getValue();
        this.secretAccessKey = StringUtils.unquote(secretAccessKey, true);
        jsonReader3.select("/json/Token");
        String sessionToken = jsonReader3.getValue();
        this.sessionToken = StringUtils.unquote(sessionToken, true);
        jsonReader3.select("/json/Expiration");
        String expiration = jsonReader3.getValue();
        this.expiration = StringUtils.unquote(expiration, true);
        return;
      }
    }
    throw ErrorFactory.create("500",
        ErrorFactory.message(
            "Unable to get Amazon EC2 credentials. Please make sure a Role is configured."),
        new Object[0]);
  }

  /**
   * Returns true when the metadata root answers without a token. Any SqlException is logged and
   * read as "token needed".
   */
  private boolean isTokenNotRequired(ConnectionProps connectionProps) throws SqlException {
    HttpRequest request = new HttpRequest(connectionProps, this.log.getTimeout());
    request.setUrl("http://169.254.169.254/latest/meta-data/");
    try {
      HttpExchange transport = new HttpExchange(request);
      transport.execute();
      return true;
    } catch (SqlException ex) {
      String message = StringUtils.getMessage(ex);
      this.log.logMessage(
          StringUtils.format("Error retrieving instance metadata without a token: {0}.", message),
          1);
      return false;
    }
  }

  private String fetchToken(ConnectionProps connectionProps) {
    try {
      this.log.logMessage("Attempting to retrieve an IMDSv2 Metadata Token.", 1);
      HttpRequest request = new HttpRequest(connectionProps, this.log.getTimeout());
      // The token requested here expires 300 seconds after issue.
      request.setHeader("X-aws-ec2-metadata-token-ttl-seconds", "300");
      request.setTokenAuth(true);
      request.setUrl("http://169.254.169.254/latest/api/token");
      HttpExchange exchange = new HttpExchange(request);
      HttpTransport transport = new HttpTransport();
      String token = transport.send(exchange, "PUT");
      return token;
    } catch (SqlException ex) {
      // Errors are logged and give null, not an exception.
      this.log.logMessage("Error getting IMDSv2 Metadata Token: " + StringUtils.getMessage(ex), 1);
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
