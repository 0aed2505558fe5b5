/*
 * Stand-in for the platform's store invitations (getInviteInforApi), for tests and the start harness: the data file's
 * "invitations", newest first, paged.
 */
package standin;

import org.json.JSONObject;

class Dashboard implements StandIn.Area {
	@Override
	public void routes(StandIn s) {
		s.on("GET", StandIn.API, "/account/invitations", c -> {
			if (c.user() == null)
				return;
			JSONObject page = StandIn.page(c, s.data.getJSONArray("invitations"), "data", 10);
			c.json(page);
		});
	}
}
