package com.renrirex.imap.gis.legend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import stubs.MapServiceServer;

/**
 * The legend generator against the map service stand-in, and ParseLayer's early ends.
 */
public class GenerateHTMLTest {
	/**
	 * The path prefix of the layer pages; the tests build links and image URLs from it.
	 */
	private static final String MAP_PATH = MapServiceServer.MAP_PATH;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writesLegendFilesFromMapService() throws Exception {
		// stubs/map-layers.txt: group 0 with leaves 1-3, group 4 with leaves 5-6.
		MapServiceServer mapService = MapServiceServer.start(0, "stubs/map-layers.txt");
		// The base URL is kept for building the expected image URLs below.
		String url = mapService.url();
		try {
			// The legend files are read back from this same folder.
			GenerateHTML.main(new String[] { url, folder.getRoot().getPath() + File.separator });
		} finally {
			// Stopped in finally, so the server also goes away when main throws.
			mapService.stop();
		}

		String css = read("legend.css");
		// Splitting on the class prefix gives one more piece than there are matches: 5 rules make
		// 6 pieces, one rule each for leaves 1, 2, 3, 5 and 6, and none for groups 0 and 4.
		assertEquals(5, css.split("\\.icon-legend").length - 1);
		// Each rule uses CRLF and a tab and sets a 16×16 background from the layer's images/0.png
		// under the map path.
		for (int id : new int[] { 1, 2, 3, 5, 6 })
			assertTrue(css.contains(".icon-legend" + id + "{\r\n\twidth:16px;height:16px;background:url('"
					+ url + MAP_PATH + "/" + id + "/images/0.png') no-repeat center center;"));

		String html = read("legend.html");
		assertTrue(html.contains("href=\"legend.css\""));
		assertTrue(html.contains("url:'legend.json'"));

		// legend.json is an array holding a single root node.
		JsonNode tree = new ObjectMapper().readTree(new File(folder.getRoot(), "legend.json"));
		assertEquals(1, tree.size());
		JsonNode root = tree.get(0);
		// The root's two groups follow the layer order of the file.
		assertEquals(-1, root.get("id").asInt());
		assertEquals(2, root.get("children").size());
		assertGroup(root.get("children").get(0), 0, "Water supply", 1, 2, 3);
		assertGroup(root.get("children").get(1), 4, "Drainage", 5, 6);
		// Leaf text comes from the layer names; only the first leaf's text is checked.
		assertEquals("Water mains", root.get("children").get(0).get("children").get(0).get("text").asText());
	}

	@Test
	public void nestedGroupsLeavesAtAnyPlaceAndSkippedIdsKeepTheirIcons() throws Exception {
		// A leaf first, a group nested in a group, a skipped link (ids no longer match positions),
		// a leaf after a group; the legend images on the same page.
		String m = MAP_PATH;
		// Roads(0) is a leaf. Pipes(1) holds Water(2), which holds Mains(3), then a link to
		// /other/4, which lies outside MAP_PATH, then Valves(5). Parcels(6) comes last. Images
		// exist only for 0, 3, 5 and 6.
		HttpServer page = serve("<ul><li><a href=\"" + m + "/0\">Roads</a></li>"
				+ "<li><a href=\"" + m + "/1\">Pipes</a><ul><li><a href=\"" + m + "/2\">Water</a><ul>"
				+ "<li><a href=\"" + m + "/3\">Mains</a></li></ul></li><li><a href=\"/other/4\">Gas</a></li>"
				+ "<li><a href=\"" + m + "/5\">Valves</a></li></ul></li><li><a href=\"" + m + "/6\">Parcels</a></li></ul>"
				+ "<img src=\"" + m + "/0/images/r.png\"><img src=\"" + m + "/3/images/m.png\">"
				+ "<img src=\"" + m + "/5/images/v.png\"><img src=\"" + m + "/6/images/p.png\">");
		// stop(0) ends the server without waiting for open exchanges.
		try {
			GenerateHTML.main(new String[] { url(page), folder.getRoot().getPath() + File.separator });
		} finally {
			page.stop(0);
		}
		JsonNode root = new ObjectMapper().readTree(new File(folder.getRoot(), "legend.json")).get(0);
		// The Gas link is dropped, so the root keeps 0, 1 and 6.
		assertEquals("[0, 1, 6]", ids(root));
		JsonNode pipes = root.get("children").get(1);
		// Pipes keeps Water and Valves, 2 and 5, with Mains inside Water.
		assertEquals("[2, 5]", ids(pipes));
		assertEquals("[3]", ids(pipes.get("children").get(0)));
		String css = read("legend.css");
		// The image expected for each leaf is /id/images/ plus its text's first letter in lower
		// case: Roads gives r, Mains m, Valves v and Parcels p, matching the img tags. Icons
		// therefore follow the link id, not the position in the list.
		for (JsonNode leaf : new JsonNode[] { root.get("children").get(0), pipes.get("children").get(0).get("children").get(0),
				pipes.get("children").get(1), root.get("children").get(2) }) {
			String image = "/" + leaf.get("id").asInt() + "/images/" + leaf.get("text").asText().substring(0, 1).toLowerCase() + ".png";
			// The leaf itself is the failure message, so a miss shows which node failed.
			assertTrue(leaf.toString(), css.contains("." + leaf.get("iconCls").asText() + "{\r\n\twidth:16px;height:16px;background:url('"
					+ url(page) + m + image + "')"));
		}
	}

	/**
	 * The children's ids in order, as ArrayList.toString prints them, for example [0, 1, 6].
	 */
	private static String ids(JsonNode node) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		node.get("children").forEach(child -> ids.add(child.get("id").asInt()));
		return ids.toString();
	}

	@Test
	public void unreachableLegendPageIsAFailure() {
		// Nothing is expected to listen on port 1, so parseLegend has no page to read and returns
		// false.
		assertFalse(new ParseLegend().parseLegend("http://127.0.0.1:1", MAP_PATH, new ArrayList<LegendSource>()));
	}

	@Test
	public void itemWithoutChildElementsEndsTheWalk() throws Exception {
		// The second item has text but no child element. The walk stops there, so B after it is
		// never read.
		HttpServer page = serve("<ul><li><a href=\"" + MAP_PATH + "/0\">A</a></li><li>no link</li>"
				+ "<li><a href=\"" + MAP_PATH + "/1\">B</a></li></ul>");
		ArrayList<LegendSource> list = new ArrayList<LegendSource>();
		try {
			new ParseLayer().parseLayer(url(page), MAP_PATH, list);
		} finally {
			page.stop(0);
		}
		// Only A was added before the walk stopped.
		assertEquals(1, list.size());
		assertEquals("A", list.get(0).LayerName);
	}

	@Test
	public void pageWithoutListGivesNoLayers() throws Exception {
		// A page with no ul: parseLayer returns false and adds nothing.
		HttpServer page = serve("<p>no layers</p>");
		ArrayList<LegendSource> list = new ArrayList<LegendSource>();
		try {
			assertFalse(new ParseLayer().parseLayer(url(page), MAP_PATH, list));
		} finally {
			page.stop(0);
		}
		assertTrue(list.isEmpty());
	}

	/**
	 * Checks a group's id and text, then each leaf's id, its iconCls of icon-legend plus the id,
	 * and its empty children array, in order.
	 */
	private void assertGroup(JsonNode group, int id, String text, int... leaves) {
		assertEquals(id, group.get("id").asInt());
		assertEquals(text, group.get("text").asText());
		assertEquals(leaves.length, group.get("children").size());
		for (int i = 0; i < leaves.length; i++) {
			JsonNode leaf = group.get("children").get(i);
			assertEquals(leaves[i], leaf.get("id").asInt());
			assertEquals("icon-legend" + leaves[i], leaf.get("iconCls").asText());
			assertEquals(0, leaf.get("children").size());
		}
	}

	private String read(String name) throws Exception {
		// Read as UTF-8; the checks compare only ASCII text.
		return new String(Files.readAllBytes(new File(folder.getRoot(), name).toPath()), StandardCharsets.UTF_8);
	}

	/** Serves html at MAP_PATH on a free port of 127.0.0.1. */
	private HttpServer serve(String html) throws Exception {
		// Port 0 binds a free port, and a backlog of 0 leaves the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// createContext matches by path prefix, so MAP_PATH/0, the other layer links and the image
		// paths all get this page.
		server.createContext(MAP_PATH, exchange -> {
			byte[] body = ("<html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			// The length is the byte count of the UTF-8 body, not its character count.
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			// Closing the body stream ends the exchange.
			out.close();
		});
		server.start();
		return server;
	}

	private String url(HttpServer server) {
		// Only the base URL, without MAP_PATH, as main is given it; the port comes from the bound
		// address.
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}
}
