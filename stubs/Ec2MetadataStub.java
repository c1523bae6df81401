// Stand-in for the EC2 instance metadata service (session tokens, role name, instance profile,
// role credentials), for tests only. It listens on loopback and is reached as an HTTP proxy, so
// requests for http://169.254.169.254/... arrive here.
// Run: java stubs/Ec2MetadataStub.java [role [--no-listing] [--deny]]
//   no role: no role is attached; --no-listing: the role listing fails (the instance profile
//   still names the role); --deny: the role's credentials answer with an error Code and Message.
// Prints "port N" once it listens, then "issued <AccessKeyId> <SecretAccessKey> <Token>
// <Expiration>" for each set of credentials it hands out. It stops when its standard input closes.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Ec2MetadataStub {
  static final SecureRandom random = new SecureRandom();
  static final Map<String, Long> tokens = new ConcurrentHashMap<>();

  public static void main(String[] args) throws Exception {
    String role = args.length > 0 ? args[0] : null;
    List<String> flags = Arrays.asList(args);
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", ex -> {
      try {
        answer(ex, role, flags.contains("--no-listing"), flags.contains("--deny"));
      } catch (Exception e) {
        send(ex, 500, "Internal error");
      }
    });
    server.start();
    System.out.println("port " + server.getAddress().getPort());
    System.out.flush();
    while (System.in.read() >= 0) {
    }
    System.exit(0);
  }

  static void answer(HttpExchange ex, String role, boolean noListing, boolean deny) throws Exception {
    String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
    if (path.equals("/latest/api/token")) {
      String ttl = ex.getRequestHeaders().getFirst("X-aws-ec2-metadata-token-ttl-seconds");
      int seconds = ttl == null || !ttl.matches("\\d{1,5}") ? 0 : Integer.parseInt(ttl);
      // Only the method and the TTL range are checked here; the real metadata service also refuses
      // token PUTs that carry an X-Forwarded-For header, which this stub never looks at.
      if (!ex.getRequestMethod().equals("PUT") || seconds < 1 || seconds > 21600) {
        send(ex, 400, "Bad Request");
        return;
      }
      String token = text(32);
      tokens.put(token, System.currentTimeMillis() + seconds * 1000L);
      send(ex, 200, token);
      return;
    }
    // Every path after the token call needs a valid token in this stub, so a tokenless request
    // gets 401; the real service also answers such requests unless the instance requires tokens.
    Long expiry = tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("X-aws-ec2-metadata-token")));
    if (expiry == null || expiry < System.currentTimeMillis()) {
      send(ex, 401, "Unauthorized");
      return;
    }
    String now = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    if (path.equals("/latest/meta-data")) {
      // The listing is a fixed three lines, much shorter than the real one.
      send(ex, 200, "ami-id\ninstance-id\niam/");
    } else if (path.equals("/latest/meta-data/iam/security-credentials") && role != null && !noListing) {
      send(ex, 200, role);
    } else if (path.equals("/latest/meta-data/iam/info") && role != null) {
      send(ex, 200, "{\"Code\":\"Success\",\"LastUpdated\":\"" + now + "\",\"InstanceProfileArn\":"
          + "\"arn:aws:iam::123456789012:instance-profile/" + role + "\",\"InstanceProfileId\":\"AIPA" + key(17) + "\"}");
    } else if (path.equals("/latest/meta-data/iam/security-credentials/" + role) && deny) {
      send(ex, 200, "{\"Code\":\"AssumeRoleUnauthorizedAccess\",\"Message\":\"EC2 cannot assume the role "
          + role + ".\",\"LastUpdated\":\"" + now + "\"}");
    } else if (path.equals("/latest/meta-data/iam/security-credentials/" + role)) {
      String id = "ASIA" + key(16), secret = text(30), token = text(96);
      String expiration = Instant.now().plus(6, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS).toString();
      System.out.println("issued " + id + " " + secret + " " + token + " " + expiration);
      System.out.flush();
      send(ex, 200, "{\"Code\":\"Success\",\"LastUpdated\":\"" + now + "\",\"Type\":\"AWS-HMAC\",\"AccessKeyId\":\""
          + id + "\",\"SecretAccessKey\":\"" + secret + "\",\"Token\":\"" + token + "\",\"Expiration\":\"" + expiration + "\"}");
    } else {
      send(ex, 404, "Not Found");
    }
  }

  static String text(int bytes) {
    byte[] data = new byte[bytes];
    random.nextBytes(data);
    return Base64.getEncoder().encodeToString(data);
  }

  static String key(int length) {
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < length; i++)
      result.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".charAt(random.nextInt(32)));
    return result.toString();
  }

  static void send(HttpExchange ex, int status, String body) throws java.io.IOException {
    byte[] data = body.getBytes(StandardCharsets.UTF_8);
    ex.sendResponseHeaders(status, data.length);
    ex.getResponseBody().write(data);
    ex.close();
  }
}
