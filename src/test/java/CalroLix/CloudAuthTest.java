/*
 * Tests request signing for Azure storage and credential fetching from the EC2 instance metadata
 * service. AzureAuth.buildRequest turns the connection settings into an HttpRequest whose URL and
 * headers depend on the auth scheme chosen or implied. The EC2 tests start a separate Java process
 * and route the provider to it through the proxy settings. They read the process's printed output
 * to learn its port and the credentials it issued. Each started process is recorded so it can be
 * destroyed after the test.
 */
package CalroLix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CloudAuthTest {
  static final String URI = "https://acct.blob.core.windows.net/c/my%20blob?restype=container&Comp=list";
  /**
   * Filled by stubProvider; destroying these after each test stops a process from outliving a
   * failed test.
   */
  final List<Process> stubs = new ArrayList<>();
  /**
   * Reads the most recently started process's output: the first line carries its port, and later
   * lines report what it issued.
   */
  BufferedReader stubOut;

  @AfterEach
  void stopStubs() {
    stubs.forEach(Process::destroy);
  }

  /**
   * The same settings string feeds both the Connection and the request properties; the account is
   * acct, there are no extra headers, and -1 marks the content length as unknown.
   */
  static HttpRequest build(String settings, String uri) throws SqlException {
    return AzureAuth.buildRequest(new Connection(new ConnectionProps(settings)), new ConnectionProps(settings),
        uri, "acct", "GET", null, -1);
  }

  @Test
  void sharedKeySignsCanonicalString() throws Exception {
    String key = Base64.getEncoder().encodeToString("a key of the account".getBytes());
    HttpRequest req = build("AuthScheme=AccessKey;AccessKey=" + key, URI);
    String date = req.getHeader("x-ms-date");
    // parse throws unless the header is in RFC 1123 form, so this line checks the format.
    DateTimeFormatter.RFC_1123_DATE_TIME.parse(date);
    assertTrue(date.endsWith(" GMT"));
    assertEquals("2018-03-28", req.getHeader("x-ms-version"));
    // The expected string to sign is the verb, eleven empty standard-header lines, the x-ms
    // headers sorted by name, and the resource. The resource is /account plus the still-encoded
    // path, followed by the query parameters with lowercased names in sorted order, so Comp=list
    // becomes comp:list ahead of restype.
    String canonical = "GET\n\n\n\n\n\n\n\n\n\n\n\nx-ms-date:" + date + "\nx-ms-version:2018-03-28\n"
        + "/acct/c/my%20blob\ncomp:list\nrestype:container";
    // Recomputes HMAC-SHA256 with the Base64-decoded key so the test can compare its own signature
    // with the request's.
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec(Base64.getDecoder().decode(key), "HmacSHA256"));
    String sig = Base64.getEncoder().encodeToString(mac.doFinal(canonical.getBytes(StandardCharsets.UTF_8)));
    assertEquals("SharedKey acct:" + sig, req.getHeader("Authorization"));
    assertEquals(URI, req.getUrl());
    // a zero length is signed as an empty line, as an unknown one is
    HashMap<String, String> headers = new HashMap<>(Map.of("x-ms-date", date));
    // Passing the first request's x-ms-date keeps both signatures over the same date, so they can
    // be compared.
    ConnectionProps props = new ConnectionProps("AuthScheme=AccessKey;AccessKey=" + key);
    assertEquals(req.getHeader("Authorization"),
        AzureAuth.buildRequest(new Connection(props), props, URI, "acct", "GET", headers, 0).getHeader("Authorization"));
  }

  @Test
  void tokenAndSasSchemes() throws Exception {
    assertEquals("Bearer t1", build("AuthScheme=AzureServicePrincipal;token=t1", URI).getHeader("Authorization"));
    // with no scheme, the value present picks the branch
    assertEquals("Bearer t2", build("token=t2", URI).getHeader("Authorization"));
    // The SAS is appended to the existing query with & and its leading ? dropped, and no
    // Authorization header is set.
    HttpRequest sas = build("AuthScheme=AzureStorageSAS;AzureSharedAccessSignature=?sv=1&sig=x", URI);
    assertEquals(URI + "&sv=1&sig=x", sas.getUrl());
    assertNull(sas.getHeader("Authorization"));
    // With no existing query, the SAS is joined to the URL with ?.
    assertEquals("https://h/c?sv=1", build("AzureSharedAccessSignature=sv=1", "https://h/c").getUrl());
  }

  @Test
  void chosenSchemeWithoutValueNamesProperty() {
    // Each pair is a scheme and the property that the error must name when that property is
    // absent.
    String[][] cases = { { "AccessKey", "AzureAccessKey" }, { "AzureAD", "OAuthAccessToken" },
        { "AzureStorageSAS", "AzureSharedAccessSignature" } };
    for (String[] c : cases) {
      SqlException ex = assertThrows(SqlException.class, () -> build("AuthScheme=" + c[0], URI));
      assertTrue(ex.getMessage().contains(c[1]), ex.getMessage());
    }
  }

  /**
   * Runs the Java launcher in source-file mode on the script with the given arguments. The first
   * output line, minus a five-character prefix, is the port. The proxy settings then send the
   * provider's requests to that process.
   */
  Ec2CredentialsProvider stubProvider(Connection log, String... args) throws Exception {
    List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        Path.of("stubs", "Ec2MetadataStub.java").toString()));
    cmd.addAll(List.of(args));
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    stubs.add(p);
    stubOut = new BufferedReader(new InputStreamReader(p.getInputStream()));
    String port = stubOut.readLine().substring(5);
    log.getProperties().setAttribute("ProxyServer", "127.0.0.1");
    log.getProperties().setAttribute("ProxyPort", port);
    return new Ec2CredentialsProvider(log);
  }

  @Test
  void ec2CredentialsFromRoleOrInstanceProfile() throws Exception {
    // Runs once with role listing and once with --no-listing, so credentials must be obtained on
    // both paths.
    for (String[] args : new String[][] { { "app+role" }, { "app+role", "--no-listing" } }) {
      Connection conn = new Connection(new ConnectionProps("Timeout=10"));
      Ec2CredentialsProvider provider = stubProvider(conn, args);
      provider.fetchCredentials(conn.getProperties());
      // The process prints the issued key id, secret, session token and expiration separated by
      // spaces, in that order.
      String[] issued = stubOut.readLine().split(" ");
      assertEquals("issued", issued[0]);
      assertEquals(issued[1], provider.getAccessKeyId());
      assertEquals(issued[2], provider.getSecretAccessKey());
      assertEquals(issued[3], provider.getSessionToken());
      assertEquals(issued[4], provider.getExpiration());
      // the stand-in demands a session token: the plain request was refused first
      assertTrue(conn.getLog().get(0).contains("without a token: HTTP 401"), conn.getLog().get(0));
    }
  }

  @Test
  void ec2Errors() throws Exception {
    Connection conn = new Connection(new ConnectionProps());
    // With no arguments no role is configured, so fetching fails with the role message.
    SqlException ex = assertThrows(SqlException.class,
        () -> stubProvider(conn).fetchCredentials(conn.getProperties()));
    assertEquals("Unable to get Amazon EC2 credentials. Please make sure a Role is configured.", ex.getMessage());
    // --deny makes role assumption fail; the error code and message are taken from the reply, and
    // no credentials are kept.
    Ec2CredentialsProvider denied = stubProvider(conn, "app", "--deny");
    ex = assertThrows(SqlException.class, () -> denied.fetchCredentials(conn.getProperties()));
    assertEquals("AssumeRoleUnauthorizedAccess", ex.getErrorCode());
    assertEquals("EC2 cannot assume the role app.", ex.getMessage());
    assertNull(denied.getAccessKeyId());
    // no service answers, not even for a session token
    Connection none = new Connection(new ConnectionProps("ProxyServer=127.0.0.1;ProxyPort=1"));
    ex = assertThrows(SqlException.class, () -> new Ec2CredentialsProvider(none).fetchCredentials(none.getProperties()));
    assertEquals("500", ex.getErrorCode());
  }

  @Test
  void authUrlConfigurerAppliesConnectionProperty() throws Exception {
    StatementContext context = new StatementContext(new ConnectionProps());
    // AuthUrlConfigurer reads AuthURL from the Connection stored under the key connection and
    // copies it into the context.
    context.put("connection", new Connection(new ConnectionProps("AuthURL=https://login.test/oauth")));
    new AuthUrlConfigurer().execute(context);
    assertEquals("https://login.test/oauth", context.getString("AuthURL"));
  }
}
