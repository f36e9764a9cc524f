/*
 * Stand-in server, written for this project: the Orders endpoints.
 */
package stubserver;

import static stubserver.StubServer.*;

class Orders {
	static void register(final StubServer s) {
	}
}
