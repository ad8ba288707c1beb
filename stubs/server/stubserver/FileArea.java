package stubserver;

import java.io.IOException;

/**
 * Serves the uploaded files back from their URL (file.app.example). An avatar answers under
 * avatar/s (small) and avatar/l (large), as the app derives one URL from the other.
 */
public class FileArea implements StubServer.Area {

	private final Store store;

	public FileArea(Store store) {
		this.store = store;
	}

	@Override
	public void handle(Req req) throws IOException {
		byte[] data = store.files.get(req.path.replace("/avatar/l/", "/avatar/s/"));
		if (data == null) {
			req.notFound();
		} else {
			String type = req.path.matches("(?i).*\\.(jpe?g|png|gif)$") ? "image/" + req.path.replaceAll(".*\\.", "").toLowerCase()
					: "application/octet-stream";
			req.reply(200, type.replace("jpg", "jpeg"), data);
		}
	}
}
