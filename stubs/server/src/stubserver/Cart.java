/*
 * Stand-in server, written for this project: the Cart endpoints.
 */
package stubserver;

import static stubserver.StubServer.*;

class Cart {
	static void register(final StubServer s) {
	}
}
