/*
 * Collects a URL, ordered headers and connection options; open then builds an HttpURLConnection
 * from them for HttpExchange to run. Proxy settings are read from the connection properties at
 * each open, so changes made between requests take effect. maxLength and tokenAuth are
 * package-visible because HttpExchange reads them directly.
 */
package CalroLix;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An HTTP request: its URL, headers and options. It goes through the proxy that the connection
 * properties ProxyServer and ProxyPort name, if any.
 */
public class HttpRequest {
  private final ConnectionProps props;
  private final int timeout;
  /**
   * Header names in the order they were first set; values are kept apart, so a name keeps its
   * place when its value changes.
   */
  private final ArrayList<String> headers = new ArrayList<String>();
  private final HashMap<String, String> values = new HashMap<String, String>();
  private String url;
  /**
   * -1 means no limit on the body that HttpExchange reads.
   */
  int maxLength = -1;
  private boolean noCache;
  private boolean followRedirects;
  boolean tokenAuth;

  /** @param timeout the timeout in seconds; 0 waits without limit. */
  public HttpRequest(ConnectionProps props, int timeout) {
    this.props = props;
    this.timeout = timeout;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getUrl() {
    return url;
  }

  /** The names of the request's headers, in order; a header without a value is not sent. */
  public List<String> getHeaders() {
    return headers;
  }

  public void setHeader(String name, String value) {
    // Setting a name again replaces its value but keeps its first position; names are matched
    // exactly, including case.
    if (!headers.contains(name))
      headers.add(name);
    values.put(name, value);
  }

  public String getHeader(String name) {
    return values.get(name);
  }

  public void setAuthorization(String value) {
    setHeader("Authorization", value);
  }

  public void setContentType(String value) {
    setHeader("Content-Type", value);
  }

  /** The most bytes of a response body that are read; -1 for no limit. */
  public void setMaxLength(int maxLength) {
    this.maxLength = maxLength;
  }

  public void setNoCache(boolean noCache) {
    this.noCache = noCache;
  }

  public void setFollowRedirects(boolean followRedirects) {
    this.followRedirects = followRedirects;
  }

  /** The request authenticates by a session token: a 401 answer means the token was refused. */
  public void setTokenAuth(boolean tokenAuth) {
    this.tokenAuth = tokenAuth;
  }

  HttpURLConnection open(String method) throws IOException {
    String proxyServer = props.getAttribute("ProxyServer");
    // Without ProxyServer the connection goes direct; with it, ProxyPort names the port, and 80 is
    // the fallback passed to toInt.
    Proxy proxy = StringUtils.isEmpty(proxyServer) ? Proxy.NO_PROXY : new Proxy(Proxy.Type.HTTP,
        new InetSocketAddress(proxyServer, StringUtils.toInt(props.getAttribute("ProxyPort"), 80)));
    // openConnection does not connect yet; that happens when HttpExchange reads the status.
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(proxy);
    connection.setRequestMethod(method);
    // Converts seconds to milliseconds; 0 stays 0, which HttpURLConnection treats as no timeout.
    connection.setConnectTimeout(timeout * 1000);
    connection.setReadTimeout(timeout * 1000);
    connection.setInstanceFollowRedirects(followRedirects);
    connection.setUseCaches(!noCache);
    // Set before the headers loop, so a caller's own Cache-Control header replaces it.
    if (noCache)
      connection.setRequestProperty("Cache-Control", "no-cache");
    for (String name : headers) {
      // A header whose value is null keeps its name in the list but is left out of the request.
      if (values.get(name) != null)
        connection.setRequestProperty(name, values.get(name));
    }
    return connection;
  }
}
