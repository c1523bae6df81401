/*
 * Sends an HttpRequest, opened through HttpRequest.open, and returns the body as UTF-8 text. Error
 * statuses, bodies over the request's maximum length and I/O failures all become a SqlException:
 * an error status uses the status as its code, and the other two use an empty code.
 */
package CalroLix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Sends a request and reads its answer; an error status fails with a SqlException whose code is
 * the status.
 */
public class HttpExchange {
  private final HttpRequest request;

  public HttpExchange(HttpRequest request) {
    this.request = request;
  }

  public String execute() throws SqlException {
    // GET is the default verb.
    return execute("GET");
  }

  /** Sends the request with the verb and gives the response body. */
  public String execute(String method) throws SqlException {
    try {
      HttpURLConnection connection = request.open(method);
      // Reading the status sends the request and waits for the answer.
      int status = connection.getResponseCode();
      if (status >= 400) {
        // With token authentication, a 401 gets a fixed reason naming the refused token instead of
        // the server's status text.
        String reason = request.tokenAuth && status == 401 ? "The session token was refused"
            : connection.getResponseMessage();
        throw new SqlException(String.valueOf(status),
            "HTTP " + status + " (" + reason + ") from " + request.getUrl());
      }
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      try (InputStream in = connection.getInputStream()) {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
          body.write(buffer, 0, n);
          // Checked after each chunk, so exactly maxLength bytes still pass and the read stops
          // within one 8192-byte chunk past the limit: with 10000, the second chunk brings the
          // total to 16384 and throws.
          if (request.maxLength >= 0 && body.size() > request.maxLength)
            throw new SqlException("", "The response from " + request.getUrl()
                + " is longer than " + request.maxLength + " bytes.");
        }
      }
      // The body is decoded as UTF-8 whatever charset the response names.
      return new String(body.toByteArray(), StandardCharsets.UTF_8);
    } catch (IOException ex) {
      // Keeps the I/O failure as the cause.
      throw new SqlException("", StringUtils.getMessage(ex), ex);
    }
  }
}
