// Stands in for the web hosts the app calls (test scope; see StubServer and the README).
package stubserver;

/**
 * Test scope: part of the replacement for the web hosts the app calls (see StubServer).
 * Serves some paths of one host.
 */
public interface Route {

	/** null when this route does not serve the request */
	Response handle(Request r) throws Exception;
}
