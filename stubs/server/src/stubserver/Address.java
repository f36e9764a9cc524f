/*
 * Stand-in server, written for this project: the Address endpoints.
 */
package stubserver;

import static stubserver.StubServer.*;

class Address {
	static void register(final StubServer s) {
	}
}
