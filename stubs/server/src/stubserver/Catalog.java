/*
 * Stand-in server, written for this project: the Catalog endpoints.
 */
package stubserver;

import static stubserver.StubServer.*;

class Catalog {
	static void register(final StubServer s) {
	}
}
