/*
 * Stand-in for the tracking SDK's endpoint https://m.tracker.example/batch.php (sdk.cybelio.net.pixinsightsdk UploadTask):
 * a form POST whose field "json" holds one event as JSON. Each event is kept, in order, in the state under "tracker"
 * (a list a test can read); the answer is {"error":0}. A body without a JSON event gets the 500 error answer.
 */
package standin;

import org.json.JSONObject;

class Tracking implements StandIn.Area {
	@Override
	public void routes(StandIn s) {
		s.on("POST", "m.tracker.example", "/batch.php", c -> {
			s.data.append("tracker", new JSONObject(c.p("json")));
			c.json(new JSONObject());
		});
	}
}
