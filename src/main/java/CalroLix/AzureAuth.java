package CalroLix;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Class to build Azure REST request objects, including sign
 * them if required.
 */
public class AzureAuth
{
  /** class to compare name/value pairs . */
  static class KeyComparator implements Comparator
  {
    private KeyComparator()
    {
    }

    public int compareKeys(NameValue nameValue1, NameValue nameValue2)
    {
      return StringUtils.compare(nameValue1.name,nameValue2.name);
    }

    @Override
    public int compare( Object o1, Object o2 )
    {
      return compareKeys((NameValue)o1, (NameValue)o2);
    }
  }

  /**
   * Build a request.
   *
   * @param connection the connection.
   * @param connProps connection properties.
   * @param uri the uri to query.
   * @param accountName the account name used for shared key signing.
   * @param httpVerb the http verb (GET,PUT, etc) to use.
   * @param headers the header fields to set.
   * @param contentLength the length of the payload or -1 if not a known length data source.
   * @return a fully formed request object.
   * @throws SqlException for errors.
   */
  static public HttpRequest buildRequest(Connection connection,
                                  ConnectionProps connProps,
                                  String uri,
                                  String accountName,
                                  String httpVerb,
                                  HashMap headers,
                                  int contentLength)
  throws SqlException
  {
    HttpRequest req = new HttpRequest(connProps, connection.getTimeout());

    req.setUrl( uri );
    req.setContentType(null);

    req.setMaxLength(10000000);

    String authScheme = connection.getProperty("authscheme");
    String authTokenid = connProps.getAttribute("token");
    String accessKey = connProps.getAttribute("AccessKey");
    String accessSig = connProps.getAttribute("AzureSharedAccessSignature");

    boolean knownScheme = StringUtils.inArray(new String[] { "AzureAD",
                                                             "AzureServicePrincipal",
                                                             "AzureServicePrincipalCert",
                                                             "AzureStorageSAS",
                                                             "AccessKey"
                                              },
                                              authScheme, true);
    // Branches are tried in order and at most one applies: bearer token, then shared key, then
    // SAS.
    if (AuthCheck.matchesAny(knownScheme,
                               new String[] { "AzureAD",
                                              "AzureServicePrincipal",
                                              "AzureServicePrincipalCert"
                               },
                               authScheme, authTokenid)) {
      AuthCheck.requireValue(authTokenid, "OAuthAccessToken");
      req.setAuthorization("Bearer " + authTokenid);
    } else if (AuthCheck.matches(knownScheme, "AccessKey", authScheme, accessKey)) {
      AuthCheck.requireValue(accessKey, "AzureAccessKey");
      // When headers are given, the date and version are added to the caller's own map.
      if (headers == null) {
        headers = new HashMap();
      }
      // The date and version headers become part of the signed string, so they must be set before
      // signing and sent unchanged.
      if (!headers.containsKey("x-ms-date")) {
        headers.put("x-ms-date", DateUtils.now().format("EEE, dd MMM yyyy HH:mm:ss") + " GMT");
      }
      if (!headers.containsKey("x-ms-version")) {
        headers.put("x-ms-version", "2018-03-28");
      }
      req.setAuthorization(buildSharedKeyHeader(accessKey, accountName, uri, httpVerb,
                                 contentLength <= 0 ? "" : StringUtils.intToString(contentLength),
                                 "",
                                 headers));
    } else if (AuthCheck.matches(knownScheme, "AzureStorageSAS", authScheme, accessSig)) {
      AuthCheck.requireValue(accessSig, "AzureSharedAccessSignature");
      // A leading '?' is removed so that the signature can be appended after either '&' or '?'.
      if (accessSig.startsWith("?")) {
        accessSig = accessSig.substring(1);
      }
      String uriPrefix;
      // For example, "/c?restype=container" becomes "/c?restype=container&" followed by the
      // signature, while a URI without a query gets '?'.
      if (StringUtils.contains(uri, "?", true)) {
        uriPrefix = uri + '&';
      } else {
        uriPrefix = uri + '?';
      }
      req.setUrl(uriPrefix + accessSig);
    }

    // Headers are copied after signing, so the request sends exactly the values that were signed.
    // For the token and SAS schemes they pass through unchanged.
    if(headers != null) {
      Enumeration headerNames = StringUtils.keys(headers );
      while(headerNames.hasMoreElements()) {
        String headerName = (String) headerNames.nextElement();
        req.setHeader(headerName, (String) headers.get(headerName));
      }
    }
    return req;
  }

  /**
   * Build the shared key authorization header value for the request.
   * @param accessKey Access key used to sign the request.
   * @param accountName Account name for request.
   * @param requestUri Uri of request.
   * @param methodName Method name for the request.
   * @param contentLength Content length of the request.
   * @param contentType Content type header field value.
   * @param headers Any additional header values.
   */
  private static String buildSharedKeyHeader(String accessKey,
                                             String accountName,
                                             String requestUri,
                                             String methodName,
                                             String contentLength,
                                             String contentType,
                                             HashMap headers)
  throws SqlException
  {
    String signature = null;

    // Any failure while building the string or signing it is rethrown as a SqlException, with the
    // cause kept.
    try {
      String stringToSign = buildStringToSign(accountName,
                                              requestUri,
                                              methodName,
                                              contentLength,
                                              contentType,
                                              headers);
      HmacSigner signer = new HmacSigner();
      signer.setAlgorithm(13);
      signer.setHexOutput(false);
      signer.setKey(StringUtils.toKeyBytes(accessKey));
      byte[] data = StringUtils.getBytes(stringToSign);
      signer.update(data);
      signer.finish();
      signature = StringUtils.encodeBytes(signer.getSignature());
    } catch (Exception e) {
      throw new SqlException("", StringUtils.getMessage(e),e);
    }
    return "SharedKey " + accountName + ":" + signature;
  }

  /**
   * Build the string to sign for the request.
   * @param accountName Account name for request.
   * @param requestUri Uri of request.
   * @param methodName Method name for the request.
   * @param contentLength Content length of the request.
   * @param contentType Content type header field value.
   * @param headers Any additional header values.
   */
  private static String buildStringToSign(String accountName,
                                          String requestUri,
                                          String methodName,
                                          String contentLength,
                                          String contentType,
                                          HashMap headers)
    throws URISyntaxException,
           SqlException
  {
    // Only length and type vary here; the other standard fields are signed as empty lines.
    return buildCanonicalString(accountName, requestUri, methodName,
                                "",  // contentEncoding
                                "",  // contentLanguage
                                contentLength,
                                "",  // contentMd5
                                contentType,
                                "",  // date
                                "",  // ifModifiedSince
                                "",  // ifMatch
                                "",  // ifNoneMatch
                                "",  // ifUnmodifiedSince
                                "",  // range
                                headers);
  }

  /**
   * Build a full canonical string for the request.
   * @param accountName Account name for request.
   * @param requestUri Uri of request.
   * @param methodName Method name for the request.
   * @param contentEncoding ContentEncoding to use.
   * @param contentLanguage Language header field value.
   * @param contentLength Content length of the request.
   * @param contentMd5 Content MD5 value to use.
   * @param contentType Content type header field value.
   * @param date Date header field value.
   * @param ifModifiedSince If-Modified-Since field value.
   * @param ifMatch If-Match field value.
   * @param ifNoneMatch If-None-Match field value.
   * @param ifUnmodifiedSince If-Unmodified-Since field value.
   * @param range range header field value.
   * @param headers Any additional header values.
   */
  private static String buildCanonicalString(String accountName,
                                             String requestUri,
                                             String methodName,
                                             String contentEncoding,
                                             String contentLanguage,
                                             String contentLength,
                                             String contentMd5,
                                             String contentType,
                                             String date,
                                             String ifModifiedSince,
                                             String ifMatch,
                                             String ifNoneMatch,
                                             String ifUnmodifiedSince,
                                             String range,
                                             HashMap headers)
    throws URISyntaxException,
           SqlException
  {
    StringBuilder canonicalizedString = new StringBuilder();

    // The order of these twelve lines is fixed, and each ends with a newline even when empty. Any
    // change alters the signature.
    appendLine(canonicalizedString, methodName);
    appendLine(canonicalizedString, contentEncoding);
    appendLine(canonicalizedString, contentLanguage);
    appendLine(canonicalizedString, contentLength);
    appendLine(canonicalizedString, contentMd5);
    appendLine(canonicalizedString, contentType);
    appendLine(canonicalizedString, date);
    appendLine(canonicalizedString, ifModifiedSince);
    appendLine(canonicalizedString, ifMatch);
    appendLine(canonicalizedString, ifNoneMatch);
    appendLine(canonicalizedString, ifUnmodifiedSince);
    appendLine(canonicalizedString, range);

    // Every header in the map is signed, in the order keyArray returns.
    if(headers != null) {
      String[] keys = StringUtils.keyArray(headers);
      for(int i = 0;i<keys.length;++i) {
        appendHeader(canonicalizedString, keys[i], (String)headers.get(keys[i]));
      }
    }
    URI parser = new URI(requestUri);
    String path = parser.getPath();
    // The leading slash is dropped so that account and path join with a single '/'. For example,
    // account "acct" and path "/c/b" give "/acct/c/b", and an empty path gives "/acct/".
    if (!StringUtils.isEmpty(path) && path.startsWith("/"))
      path = path.substring(1);
    canonicalizedString.append("/").append(accountName);

    if (!StringUtils.isEmpty(path))
      canonicalizedString.append("/").append(StringUtils.encodePath(path));
    else
      canonicalizedString.append("/");
    // Each parameter adds "\nname:value", and no newline follows the last one.
    ArrayList allParameters =parseQueryParams(requestUri);
    for(int i = 0;i<allParameters.size();++i) {
      NameValue param = (NameValue)allParameters.get(i);
      canonicalizedString.append('\n').append(param.name).append(':').append(param.value);
    }

    return canonicalizedString.toString();
  }

  /**
   * Helper to parse query parameters from a request uri into name/value pairs.
   *
   * @param requestUri request uri.
   * @return  name/value list of params.
   *
   * @throws SqlException .
   */
  private static ArrayList parseQueryParams(String requestUri) throws SqlException
  {
    ArrayList vl = new ArrayList();
    if (StringUtils.isEmpty(requestUri))
      return vl;

    boolean params = false;
    String query;
    // A URI without '?' yields an empty list.
    int i = requestUri.indexOf('?');
    if (i > -1) {
      params = true;
      query = requestUri.substring(i + 1);
    } else {
      query = requestUri;
    }

    if (params) {
      String[] plist = StringUtils.split(query, true, '&');
      for (i = 0; i < plist.length; ++i) {
        int ix = plist[i].indexOf('=');
        // Parts without '=' are skipped, and names are lower-cased before decoding.
        if (ix > -1) {
          String[] po = StringUtils.split(plist[i], true, '=');
          vl.add(new NameValue(StringUtils.decode(po[0].toLowerCase()), StringUtils.decode(po[1])));
        }
      }
    }
    StringUtils.sort(vl, new KeyComparator());
    return vl;
  }

  /**
   * Helper to append a canonical string segment.
   *
   * @param sb String builder to append to.
   * @param v segment to append.
   */
  static private void appendLine(StringBuilder sb, String v) {
    // Empty values still add their newline.
    sb.append(v).append('\n');
  }

  /**
   * Helper to append an ordered canonical header value.
   *
   * @param sb String builder to append to.
   * @param key header key name.
   * @param v header value.
   */
  static private void appendHeader(StringBuilder sb, String key, String v) {
    sb.append(key).append(
      ':').append(v).append('\n');
  }
}
