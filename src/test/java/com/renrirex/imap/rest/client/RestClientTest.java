package com.renrirex.imap.rest.client;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrirex.imap.rest.domain.SessionObject;
import com.renrirex.imap.rest.service.domain.LoginResponseObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.SchoolBusServer;

/**
 * RestClient and its downloaders against a server on 127.0.0.1 (the SchoolBus stand-in for a
 * login), and RestActivity's scaling.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class RestClientTest {
	/**
	 * Served as /file. It is not decodable as an image, so the image tests use it for the failure
	 * path.
	 */
	private static final byte[] FILE = "plain text, not an image\n".getBytes(UTF_8);
	/**
	 * The declared length of /slow: the first 1000 bytes plus 1000 blocks of 1000, 1,001,000 in
	 * all.
	 */
	private static final int SLOW_TOTAL = 1000 + 1000 * 1000;
	/**
	 * Static and one-shot: once downloadFileAndCancel counts it down, later /slow requests stream
	 * straight through; each await gives up after 10 seconds.
	 */
	private static final CountDownLatch release = new CountDownLatch(1);
	private static HttpServer server = null;
	private static String base = null;
	/**
	 * A real PNG, served as /pin.png and compared with the file ImageDownloader saves.
	 */
	private static byte[] png = null;
	/** The last request to /svc: method and body. */
	private static volatile String last = null;

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@BeforeClass
	public static void serve() throws IOException {
		// The path is relative to the working directory, so the tests must run from the module
		// root.
		png = Files.readAllBytes(new File("src/main/res/drawable/map_pin_small.png").toPath());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/svc", ex -> {
			// The service name is whatever follows service= in the query, so /svc?service=session
			// gives session; the query must start with service=.
			String service = ex.getRequestURI().getQuery().substring("service=".length());
			// Records the method and body before answering: a GET without a body gives "GET ", and
			// a POST gives "POST " followed by its JSON.
			last = ex.getRequestMethod() + " " + new String(ex.getRequestBody().readAllBytes(), UTF_8);
			// session adds an unknown field, which checks that parsing tolerates it; reply returns
			// a fixed token; any other name gets a 404.
			String json = service.equals("session") ? "{\"token\":\"t-1\",\"unknown\":1}"
					: service.equals("reply") ? "{\"token\":\"reply\"}" : null;
			reply(ex, json == null ? 404 : 200, (json == null ? "no such service" : json).getBytes(UTF_8));
		});
		server.createContext("/file", ex -> reply(ex, 200, FILE));
		server.createContext("/pin.png", ex -> reply(ex, 200, png));
		// 1000 bytes, then the rest only once the test lets it go.
		server.createContext("/slow", ex -> {
			// The full length is declared up front, so the client expects more than the first 1000
			// bytes it receives.
			ex.sendResponseHeaders(200, SLOW_TOTAL);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(new byte[1000]);
				// The flush puts the first 1000 bytes on the wire so the client can write them
				// before the stall.
				out.flush();
				// Waits for the release for at most 10 seconds and goes on either way.
				release.await(10, TimeUnit.SECONDS);
				for (int i = 0; i < 1000; i++) {
					out.write(new byte[1000]);
				}
			} catch (IOException | InterruptedException e) {
				// The client has gone.
			}
		});
		// A thread pool lets /slow hold one thread while other requests are answered.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stop() {
		// stop(0) closes without waiting for open exchanges such as a stalled /slow.
		server.stop(0);
	}

	/**
	 * The status and length come from the body, and the try-with-resources close ends the
	 * exchange.
	 */
	private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** The Robolectric application, pointed at the local server. */
	private static RestApp app() {
		// Robolectric's application is cast to RestApp. Each call resets its service URL, since
		// loginStoresTheSession points it at another server.
		RestApp app = (RestApp) RuntimeEnvironment.getApplication();
		// Service names are appended to this prefix, giving base/svc?service=missing, as the 404
		// message shows.
		app.setServiceURL(base + "/svc?service=");
		return app;
	}

	private static Handler main() {
		// Callbacks are posted to this handler, so they run only when the main looper is idled.
		return new Handler(Looper.getMainLooper());
	}

	private static SessionObject session(String token) {
		SessionObject session = new SessionObject();
		session.setToken(token);
		return session;
	}

	/** Runs the main looper until the condition holds. */
	private static void waitFor(String what, BooleanSupplier condition) {
		// A ten-second limit; when it runs out, the assertion fails and names what was awaited.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			SystemClock.sleep(10);
			// Each pass idles the main looper, so callbacks that worker threads posted get to run.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Records the one callback a call makes. */
	private static class Reply<T> implements RestCallback<T> {
		T done = null;
		String error = null;
		Object parameter = null;
		/**
		 * Counts both kinds of callback, so await returns on the first callback of either kind.
		 */
		int calls = 0;

		public void onServiceDone(T response, Object parameter) {
			done = response;
			this.parameter = parameter;
			calls++;
		}

		public void onException(String error, Object parameter) {
			this.error = error;
			calls++;
		}

		Reply<T> await() {
			waitFor("a callback", () -> calls > 0);
			return this;
		}
	}

	@Test
	public void serviceGetAndPost() {
		// The client gets the main-looper handler for its callbacks.
		RestClient client = new RestClient(app(), main());
		// Blocking: the reply, or null after a logged failure.
		assertEquals("t-1", client.doService("session", SessionObject.class).getToken());
		// A GET carries no body, hence the trailing space.
		assertEquals("GET ", last);
		// Passing a value turns the call into a POST of its JSON.
		assertEquals("reply", client.doService("reply", session("t-2"), SessionObject.class).getToken());
		assertEquals("POST {\"token\":\"t-2\"}", last);
		// missing has no JSON on the server, so the status is 404.
		assertNull(client.doService("missing", session("t-2"), SessionObject.class));

		// Asynchronous: the reply on the main looper, with the caller's parameter.
		Reply<SessionObject> get = new Reply<>();
		// The last argument comes back unchanged as the callback's parameter.
		client.doService("session", SessionObject.class, get, "get");
		assertEquals("t-1", get.await().done.getToken());
		assertEquals("get", get.parameter);
		Reply<SessionObject> ask = new Reply<>();
		// A null parameter is allowed.
		client.doService("reply", session("t-3"), SessionObject.class, ask, null);
		assertEquals("reply", ask.await().done.getToken());
		assertEquals("POST {\"token\":\"t-3\"}", last);
		// Sent with the reply dropped: the callback gets the value sent.
		Reply<SessionObject> send = new Reply<>();
		SessionObject sent = session("t-4");
		// The four-argument form takes a value but no reply class.
		client.doService("reply", sent, send, null);
		// assertSame: the callback gets the very instance that was sent.
		assertSame(sent, send.await().done);
		assertEquals("POST {\"token\":\"t-4\"}", last);
	}

	@Test
	public void errorsReachOnException() throws IOException {
		RestApp app = app();
		RestClient client = new RestClient(app, main());

		// A message comes with the caller's prefix.
		Reply<SessionObject> refused = new Reply<>();
		client.doService("missing", session("t-5"), SessionObject.class, refused, null);
		// The same text as JsonMapper.post's IOException message, with doService in front.
		assertEquals("doService HTTP 404 from " + base + "/svc?service=missing", refused.await().error);
		Reply<String> absent = new Reply<>();
		new FileDownloader(app, main()).DownloadFile(base + "/absent", dir.newFile().getPath(), absent, null);
		// A failed download's error is DownloadFile plus the URL alone.
		assertEquals("DownloadFile " + base + "/absent", absent.await().error);

		// No message (a null file name): the fixed text.
		Reply<SessionObject> unnamed = new Reply<>();
		client.doRead(null, SessionObject.class, unnamed, null);
		assertEquals("doService Exception.getMessage return Null pointer.", unnamed.await().error);
	}

	@Test
	public void writeAndReadJsonFile() throws IOException {
		RestClient client = new RestClient(app(), main());
		// The file lives in the temporary folder and is removed with it after the test.
		File file = new File(dir.getRoot(), "session.json");
		Reply<SessionObject> write = new Reply<>();
		SessionObject value = session("t-6");
		client.doWrite(file.getPath(), value, write, null);
		// The write callback gets the value that was written, not a copy.
		assertSame(value, write.await().done);
		// The file holds exactly the bean's JSON, without spacing.
		assertEquals("{\"token\":\"t-6\"}", new String(Files.readAllBytes(file.toPath()), UTF_8));

		Reply<SessionObject> read = new Reply<>();
		client.doRead(file.getPath(), SessionObject.class, read, null);
		assertEquals("t-6", read.await().done.getToken());
	}

	@Test
	public void downloadFileAndCancel() throws IOException {
		FileDownloader downloader = new FileDownloader(app(), main());
		File local = new File(dir.getRoot(), "file.txt");
		Reply<String> done = new Reply<>();
		// The callback's value is the local path the file was saved to.
		downloader.DownloadFile(base + "/file", local.getPath(), done, "f");
		assertEquals(local.getPath(), done.await().done);
		assertArrayEquals(FILE, Files.readAllBytes(local.toPath()));

		// Cancelled while the transfer waits: it stops at the next buffer and reports an exception.
		File part = new File(dir.getRoot(), "part.bin");
		Reply<String> cancelled = new Reply<>();
		downloader.DownloadFile(base + "/slow", part.getPath(), cancelled, "c");
		// Waits until the client has written the 1000 bytes sent before the stall, so the cancel
		// lands in the middle of the transfer.
		waitFor("the first 1000 bytes", () -> part.length() == 1000);
		// cancel comes before release, because a released transfer could finish before the flag is
		// seen.
		downloader.cancel();
		release.countDown();
		assertEquals("DownloadFile Download Canceled by User, " + base + "/slow", cancelled.await().error);
		// Bytes written after the release may exceed 1000, but the whole body must not arrive.
		assertTrue(part.length() + " bytes", part.length() >= 1000 && part.length() < SLOW_TOTAL);
	}

	@Test
	public void downloadAndLoadImages() throws IOException {
		ImageDownloader images = new ImageDownloader(app(), main());
		Reply<Bitmap> direct = new Reply<>();
		images.DownloadImage(base + "/pin.png", direct, "d");
		// The pixel at (10, 10) checks that the bitmap was decoded from the PNG and not just
		// created.
		assertEquals(0xFF2E9D3A, direct.await().done.getPixel(10, 10));

		File saved = new File(dir.getRoot(), "pin.png");
		Reply<Bitmap> viaFile = new Reply<>();
		// Given a path, the image is saved as well as decoded, and the bytes on disk equal the
		// served PNG.
		images.DownloadImage(base + "/pin.png", saved.getPath(), viaFile, "s");
		assertEquals(0xFF2E9D3A, viaFile.await().done.getPixel(10, 10));
		assertArrayEquals(png, Files.readAllBytes(saved.toPath()));
		Reply<Bitmap> loaded = new Reply<>();
		images.LoadImage(saved.getPath(), loaded, "l");
		// Loading the saved file gives the same image, 20 px high.
		assertEquals(20, loaded.await().done.getHeight());

		// Not an image, downloaded or loaded: onException, the file kept.
		File textFile = new File(dir.getRoot(), "file.png");
		Reply<Bitmap> text = new Reply<>();
		// The downloaded text is saved but fails to decode, and the error names the URL.
		images.DownloadImage(base + "/file", textFile.getPath(), text, null);
		assertEquals("DownloadFile DownloadImage Not an image, " + base + "/file", text.await().error);
		assertArrayEquals(FILE, Files.readAllBytes(textFile.toPath()));
		Reply<Bitmap> loadedText = new Reply<>();
		images.LoadImage(textFile.getPath(), loadedText, null);
		// Prefixes nest: DownloadFile first, then LoadImage, then the local path.
		assertEquals("DownloadFile LoadImage Not an image, " + textFile.getPath(), loadedText.await().error);

		// A missing local file reaches onException.
		String missing = new File(dir.getRoot(), "missing.png").getPath();
		Reply<Bitmap> absent = new Reply<>();
		images.LoadImage(missing, absent, null);
		// The error ends with the platform's text from opening a missing file, in parentheses.
		assertEquals("DownloadFile " + missing + " (No such file or directory)", absent.await().error);
	}

	@Test
	public void loginStoresTheSession() {
		// SchoolBusServer answers the school bus services from the given JSON data file.
		SchoolBusServer bus = SchoolBusServer.start(0, "stubs/schoolbus-data.json");
		try {
			RestApp app = app();
			// Replaces the URL that app() set, so the login goes to this server's SchoolBus path.
			app.setServiceURL(bus.url() + "SchoolBus?service=");
			Reply<LoginResponseObject> login = new Reply<>();
			// The phone number and password that the data file must accept.
			new LoginRestClient(app, main()).login("13800000000", "123456", login, null);
			String token = login.await().done.getToken();
			assertTrue(token.length() > 0);
			// After the login, the app holds the same token as the reply.
			assertEquals(token, app.getSession().getToken());
		} finally {
			bus.stop();
		}
	}

	/** A top bar (30 px), a middle, a bottom bar (40 px) and a text (ids 1 to 4) in one RelativeLayout. */
	public static class Scaled extends RestActivity {
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			RelativeLayout root = new RelativeLayout(this);
			View[] views = { new View(this), new View(this), new View(this), new TextView(this) };
			// Heights of 30, 10 and 40 px for ids 1 to 3; the text wraps its content.
			int[] heights = { 30, 10, 40, RelativeLayout.LayoutParams.WRAP_CONTENT };
			for (int i = 0; i < views.length; i++) {
				views[i].setId(i + 1);
				// All views are full width. With no rules set, RelativeLayout stacks them at its
				// top-left.
				root.addView(views[i], new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heights[i]));
			}
			setContentView(root);
		}
	}

	@Test
	public void activityScalesFromItsContentSize() {
		// setup runs create, start and resume; idling then lets layout run, so the content has a
		// size.
		Scaled activity = Robolectric.buildActivity(Scaled.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View content = activity.findViewById(android.R.id.content);
		int width = content.getWidth();
		int height = content.getHeight();
		assertTrue(width > 0 && height > 0);
		// Portrait: the scale is the width over the design size.
		activity.calculateScale(160);
		// Worked example: content 320 px wide gives a scale of 2.
		float scale = (float) width / 160;
		View middle = activity.findViewById(2);
		// The design margins 10 and 5 become x and y at this scale.
		int x = (int) (10 * scale);
		int y = (int) (5 * scale);
		// Expected left, top, right and bottom margins for each Align in declaration order: x goes
		// left or right, and y top or bottom, by the corner.
		int[][] margins = { { x, y, 0, 0 }, { x, 0, 0, y }, { 0, y, x, 0 }, { 0, 0, x, y } };
		for (RestActivity.Align align : RestActivity.Align.values()) {
			// The same size is used for each corner, so the width and height checked afterwards
			// come from these calls.
			activity.adjustView(middle, 100, 50, align, 10, 5);
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) middle.getLayoutParams();
			assertArrayEquals(align.name(), margins[align.ordinal()], new int[] { p.leftMargin, p.topMargin, p.rightMargin, p.bottomMargin });
		}
		assertEquals((int) (100 * scale), middle.getLayoutParams().width);
		assertEquals((int) (50 * scale), middle.getLayoutParams().height);

		// Landscape: the height over the design size, text at half of it.
		activity.calculateScale(height / 2, RestActivity.Orientation.landscape, 0.5f);
		// For example, a height of 480 gives a design size of 240 and a scale of 2.
		scale = (float) height / (height / 2);
		// At scale 2 and half size, text 20 comes out as 20 × 2 / 2 = 20 px, and the right padding
		// 6 becomes 12.
		activity.adjustText(4, 20, 4, 6);
		TextView text = activity.findViewById(4);
		assertEquals(20 * scale / 2, text.getTextSize(), 0f);
		assertEquals((int) (6 * scale), text.getPaddingRight());

		// The middle gets what the fixed top (30) and bottom (40) leave.
		activity.adaptView(1, 2, 3);
		assertEquals(width, middle.getLayoutParams().width);
		// For example, content 480 px high leaves 410 for the middle.
		assertEquals(height - 70, middle.getLayoutParams().height);
	}
}
