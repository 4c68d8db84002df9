/*
 * Stand-in for the three servers that FaceSearch names by host, which cannot be had here.
 * One process on loopback that the MIDlet reaches as its HTTP proxy (-Dhttp.proxyHost,
 * -Dhttp.proxyPort), so the host names in the code stay as they are; it routes by path:
 * - face match, POST /FRT/matchStarFace.php: compares the uploaded picture with every face
 *   in its database and answers the three best, "score - stars/name" separated by '^';
 *   the upload then joins the database;
 * - image server, GET /FRT/stars/<name>: a face of the database;
 * - ad server, GET /show.php: a blank banner.
 * Usage: java -cp target/stubs server.FaceServers <port> <folder of face pictures>
 */
package server;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class FaceServers implements HttpHandler {

	private static final String PREFIX = "stars/";
	private static final int GRID = 16;

	private final Map<String, byte[]> pictures = new LinkedHashMap<String, byte[]>();
	private final Map<String, int[]> greys = new LinkedHashMap<String, int[]>();

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("FaceSearch servers' stand-in on " + server.getAddress());
	}

	/** Loads the face database from the folder and listens on the loopback port (0: any free one). */
	public static HttpServer start(int port, File folder) throws IOException {
		FaceServers servers = new FaceServers();
		for (File file : folder.listFiles()) {
			byte[] picture = Files.readAllBytes(file.toPath());
			servers.add(file.getName(), picture, grey(picture));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", servers);
		server.start();
		return server;
	}

	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		String type;
		byte[] body;
		if (path.equals("/FRT/matchStarFace.php")) {
			type = "text/plain; charset=GB2312";
			body = match(readAll(exchange.getRequestBody())).getBytes("GB2312");
		} else if (path.equals("/show.php")) {
			type = "image/png";
			ByteArrayOutputStream banner = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(120, 20, BufferedImage.TYPE_INT_RGB), "png", banner);
			body = banner.toByteArray();
		} else if (path.startsWith("/FRT/") && pictures.containsKey(path.substring(5))) {
			body = pictures.get(path.substring(5));
			type = isPng(body) ? "image/png" : "image/jpeg";
		} else {
			status = 404;
			type = "text/plain";
			body = ("Not found: " + path).getBytes("UTF-8");
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** The three best matches of the picture, best first; the picture then joins the database. */
	private String match(byte[] picture) throws IOException {
		final int[] grey = grey(picture);
		if (grey == null) {
			return "Not a picture\n";
		}
		final Map<String, Integer> scores = new LinkedHashMap<String, Integer>();
		for (Map.Entry<String, int[]> face : greys.entrySet()) {
			scores.put(face.getKey(), score(grey, face.getValue()));
		}
		List<String> names = new ArrayList<String>(scores.keySet());
		names.sort((a, b) -> scores.get(b) - scores.get(a));
		StringBuffer reply = new StringBuffer();
		for (int i = 0; i < Math.min(3, names.size()); i++) {
			reply.append(i == 0 ? "" : "^").append(scores.get(names.get(i))).append(" - ").append(names.get(i));
		}
		add("upload" + (pictures.size() + 1) + (isPng(picture) ? ".png" : ".jpg"), picture, grey);
		return reply.append('\n').toString();
	}

	private void add(String name, byte[] picture, int[] grey) {
		if (grey != null) {
			pictures.put(PREFIX + name, picture);
			greys.put(PREFIX + name, grey);
		}
	}

	/** 100 for the same grey levels, down to 0 for black against white. */
	private static int score(int[] a, int[] b) {
		int difference = 0;
		for (int i = 0; i < a.length; i++) {
			difference += Math.abs(a[i] - b[i]);
		}
		return 100 - difference * 100 / (255 * a.length);
	}

	/** The picture's grey levels on a small grid, or null if it is no picture. */
	private static int[] grey(byte[] picture) {
		BufferedImage image;
		try {
			image = ImageIO.read(new ByteArrayInputStream(picture));
		} catch (IOException e) {
			image = null;
		}
		if (image == null) {
			return null;
		}
		BufferedImage small = new BufferedImage(GRID, GRID, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = small.createGraphics();
		g.drawImage(image, 0, 0, GRID, GRID, null);
		g.dispose();
		return small.getRaster().getPixels(0, 0, GRID, GRID, (int[]) null);
	}

	private static boolean isPng(byte[] picture) {
		return picture.length > 0 && picture[0] == (byte) 0x89;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
