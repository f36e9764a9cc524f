/*
 * Stand-in server, written for this project: the Legacy endpoints.
 */
package stubserver;

import static stubserver.StubServer.*;

class Legacy {
	static void register(final StubServer s) {
	}
}
