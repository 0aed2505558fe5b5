/*
 * Stand-in for the Mixpanel events endpoint that Tracker's events reach (a test points MixpanelAPI at
 * <base>/api.mixpanel.com with setServerURL): a form POST whose field "data" holds a JSON array of events, Base64-encoded.
 * Each event is kept, in order, in the state under "mixpanel"; the answer is "1", as the library expects.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONArray;

class Events implements StandIn.Area {
	@Override
	public void routes(StandIn s) {
		s.on("POST", "api.mixpanel.com", "/track/", c -> {
			JSONArray events = new JSONArray(new String(Base64.getDecoder().decode(c.p("data")), StandardCharsets.UTF_8));
			for (int i = 0; i < events.length(); i++) s.data.append("mixpanel", events.get(i));
			c.send(200, "text/plain", "1".getBytes(StandardCharsets.UTF_8));
		});
	}
}
