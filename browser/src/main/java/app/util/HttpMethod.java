/*
 * The three HTTP verbs for which HttpRequest.send builds a request.
 */
package app.util;

public enum HttpMethod {
    GET, POST, DELETE;
}
