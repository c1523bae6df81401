/*
 * Hands the verb to the exchange, which runs the request and returns the response text.
 */
package CalroLix;

/**
 * Sends an exchange's request with an HTTP verb.
 */
public class HttpTransport {

  public String send(HttpExchange exchange, String verb) throws SqlException {
    return exchange.execute(verb);
  }
}
