/*
 * Stand-in server, written for this project: the Sales endpoints.
 */
package stubserver;

import static stubserver.StubServer.*;

class Sales {
	static void register(final StubServer s) {
	}
}
