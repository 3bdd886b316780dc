/*
 * Stand-in for the ArcGIS REST map service that the legend tool (com.renrirex.imap.gis.legend)
 * reads: the map service's HTML page with its layer tree, its legend page and the legend images.
 * Everything is built from a layer file (stubs/map-layers.txt) and served on 127.0.0.1.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Serves one map service's layer page, legend page and legend images.
 */
public class MapServiceServer {
	/** The map service path the legend tool reads. */
	public static final String MAP_PATH = "/arcgis/rest/services/Releases/ExamplePipes2D/MapServer";

	private final HttpServer server;

	/** Served content by request path. */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	/** Arguments: port (0 = a free one) and layer file; defaults 6080 and stubs/map-layers.txt. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 6080;
		String layerFile = args.length > 1 ? args[1] : "stubs/map-layers.txt";
		MapServiceServer mapService = start(port, layerFile);
		System.out.println("Map service stand-in at " + mapService.url() + MAP_PATH);
	}

	/** Starts the server on 127.0.0.1 with the layers of layerFile. */
	public static MapServiceServer start(int port, String layerFile) throws IOException {
		return new MapServiceServer(port, layerFile);
	}

	private MapServiceServer(int port, String layerFile) throws IOException {
		// A layer line: tabs for the depth, the name, and for a leaf " #RRGGBB"; ids in file order.
		List<String> names = new ArrayList<String>();
		List<Integer> depths = new ArrayList<Integer>();
		List<String> colours = new ArrayList<String>();
		for (String line : Files.readAllLines(Paths.get(layerFile), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			int depth = 0;
			while (line.charAt(depth) == '\t')
				depth++;
			String name = line.trim();
			String colour = null;
			int hash = name.lastIndexOf(" #");
			if (hash >= 0) {
				colour = name.substring(hash + 2);
				name = name.substring(0, hash);
			}
			names.add(name);
			depths.add(depth);
			colours.add(colour);
		}

		// Layer page: the first <ul> is the tree, a group's <li> holds its link and a nested <ul>.
		StringBuilder layers = new StringBuilder("<html><head><title>ExamplePipes2D (MapServer)</title></head><body>\n");
		layers.append("<b>Layers:</b>\n");
		StringBuilder legend = new StringBuilder("<html><head><title>Legend</title></head><body>\n");
		int level = -1;
		for (int id = 0; id < names.size(); id++) {
			int depth = depths.get(id);
			if (depth > level) {
				layers.append("<ul>\n");
			} else {
				layers.append("</li>\n");
				for (; level > depth; level--)
					layers.append("</ul></li>\n");
			}
			level = depth;
			layers.append("<li><a href=\"" + MAP_PATH + "/" + id + "\">" + names.get(id) + "</a>");

			// Legend page: one image per leaf layer.
			if (colours.get(id) != null) {
				String image = MAP_PATH + "/" + id + "/images/0.png";
				legend.append("<p>" + names.get(id) + " <img src=\"" + image + "\"></p>\n");
				files.put(image, png(Integer.parseInt(colours.get(id).substring(1), 16)));
			}
		}
		if (level >= 0) {
			layers.append("</li>\n");
			for (; level > 0; level--)
				layers.append("</ul></li>\n");
			layers.append("</ul>\n");
		}
		layers.append("</body></html>\n");
		legend.append("</body></html>\n");
		files.put(MAP_PATH, layers.toString().getBytes(StandardCharsets.UTF_8));
		files.put(MAP_PATH + "/legend", legend.toString().getBytes(StandardCharsets.UTF_8));

		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The server's base URL, without a trailing slash. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		// Only the path is matched and the query string is dropped, so a request with f=json gets
		// the same HTML page, whereas the ArcGIS REST API answers f=json with JSON.
		String path = exchange.getRequestURI().getPath();
		byte[] body = files.get(path);
		// Every other path gets 404, including the per-layer pages that the layer tree links to
		// (MAP_PATH/id), which ArcGIS serves for each layer.
		if (body == null) {
			body = ("Not found: " + path).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			exchange.sendResponseHeaders(404, body.length);
		} else {
			exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "text/html; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
		}
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A 16x16 PNG of one colour (0xRRGGBB). */
	private static byte[] png(int rgb) throws IOException {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 16; y++)
			for (int x = 0; x < 16; x++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
