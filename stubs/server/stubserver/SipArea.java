package stubserver;

import java.io.IOException;
import java.util.Arrays;

/**
 * SIP (sip.app.example): the list of SIP servers the app registers with. Its only entry is this
 * host, over which the SIP replacement carries registration, messages and calls.
 */
public class SipArea implements StubServer.Area {

	@Override
	public void handle(Req req) throws IOException {
		if (req.path.equals("/voip_list.php")) {
			req.reply(Json.of("errno", 0, "data",
					Arrays.asList(Json.of("ip", "sip.app.example", "port", "80", "proto", "http"))));
		} else {
			req.notFound();
		}
	}
}
