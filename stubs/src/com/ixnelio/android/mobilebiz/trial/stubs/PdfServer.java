package com.ixnelio.android.mobilebiz.trial.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the app's PDF services (the HTML-to-PDF servers whose addresses the app keeps
 * encrypted; they can't be had here). It answers on 127.0.0.1 the calls the app makes:
 * - POST (any path), form fields as multipart/form-data (SalesPdfTask, StatementPdfTask) or
 *   x-www-form-urlencoded (PaymentsPdfTask, report PDFs): "data" the HTML page, and optionally
 *   "format" (Letter, A4, Legal; "-L" for landscape), "wmtext" (a watermark), "rights", "coname"...
 *   It answers application/pdf: a PDF of the page's text (tags dropped, block elements and &lt;br&gt;
 *   as line breaks, entities decoded), wrapped and split into pages, with the watermark.
 *   Without "data" it answers 400 text/plain.
 * - GET /test.pdf?ts=... (PDF service settings' Test Access): a one-page PDF naming the service
 *   and the time asked.
 * The app reaches it through the chosen PDF service address (PlanMap.getSelectedKey, preference
 * "024176B3DB84260E670EEECD3C2C07D2"), e.g. http://127.0.0.1:8766/pdf.
 * Start: java -cp target/classes com.ixnelio.android.mobilebiz.trial.stubs.PdfServer [port]
 */
public final class PdfServer {
	private final HttpServer server;

	public PdfServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} catch (RuntimeException e) {
					send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				}
			}
		});
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		PdfServer s = new PdfServer(args.length > 0 ? Integer.parseInt(args[0]) : 8766);
		s.start();
		System.out.println("PDF service stand-in on http://127.0.0.1:" + s.getPort() + "/pdf");
	}

	private void serve(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		if ("GET".equals(method) && path.endsWith("/test.pdf")) {
			String query = exchange.getRequestURI().getQuery();
			List<String> lines = new ArrayList<String>();
			lines.add("PDF service test page");
			lines.add("Service: " + exchange.getLocalAddress().getHostString() + ":" + getPort());
			lines.add("Asked: " + (query == null ? "" : query));
			send(exchange, 200, "application/pdf", makePdf(lines, 612, 792, null));
			return;
		}
		if (!"POST".equals(method)) {
			send(exchange, 405, "text/plain", "POST an HTML page in the field data".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> fields = type != null && type.toLowerCase().startsWith("multipart/") ? parseMultipart(body, type)
				: parseForm(new String(body, StandardCharsets.UTF_8));
		String html = fields.get("data");
		if (html == null || html.trim().length() == 0) {
			send(exchange, 400, "text/plain", "no data".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String format = fields.containsKey("format") ? fields.get("format") : "Letter";
		int width = 612;
		int height = 792;
		if (format.toUpperCase().startsWith("A4")) {
			width = 595;
			height = 842;
		} else if (format.toUpperCase().startsWith("LEGAL")) {
			height = 1008;
		}
		if (format.toUpperCase().endsWith("-L")) {
			int w = width;
			width = height;
			height = w;
		}
		List<String> text = wrap(htmlToText(html), (width - 100) / 6);
		send(exchange, 200, "application/pdf", makePdf(text, width, height, fields.get("wmtext")));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return fields;
	}

	static Map<String, String> parseMultipart(byte[] body, String type) {
		Map<String, String> fields = new HashMap<String, String>();
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (!b.find()) {
			return fields;
		}
		String all = new String(body, StandardCharsets.ISO_8859_1);
		String[] parts = all.split(Pattern.quote("--" + b.group(1)));
		Pattern name = Pattern.compile("name=\"([^\"]*)\"");
		for (String part : parts) {
			int end = part.indexOf("\r\n\r\n");
			if (end < 0) {
				continue;
			}
			String head = part.substring(0, end);
			Matcher m = name.matcher(head);
			if (!m.find() || head.contains("filename=")) {
				continue;
			}
			String value = part.substring(end + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			fields.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		return fields;
	}

	/** The text of an HTML page: head, styles and scripts dropped, blocks and breaks as new lines. */
	static String htmlToText(String html) {
		String s = html.replaceAll("(?is)<(head|style|script)[^>]*>.*?</\\1>", "");
		s = s.replaceAll("[\r\n\t]+", " ");
		s = s.replaceAll("(?i)<br\\s*/?>", "\n");
		s = s.replaceAll("(?i)</?(p|div|h[1-6]|tr|table|li|ul|ol|title|body|html)(\\s[^>]*)?>", "\n");
		s = s.replaceAll("(?i)</t[dh]>", "  ");
		s = s.replaceAll("<[^>]*>", "");
		s = s.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
				.replace("&amp;", "&");
		StringBuilder out = new StringBuilder();
		for (String line : s.split("\n")) {
			String t = line.replaceAll(" {3,}", "  ").trim();
			if (t.length() > 0) {
				out.append(t).append('\n');
			}
		}
		return out.toString();
	}

	static List<String> wrap(String text, int columns) {
		List<String> lines = new ArrayList<String>();
		for (String line : text.split("\n")) {
			while (line.length() > columns) {
				int cut = line.lastIndexOf(' ', columns);
				if (cut <= 0) {
					cut = columns;
				}
				lines.add(line.substring(0, cut));
				line = line.substring(cut).trim();
			}
			lines.add(line);
		}
		return lines;
	}

	/** A PDF of the lines in Helvetica 10 pt, 14 pt apart, as many pages as they need. */
	static byte[] makePdf(List<String> lines, int width, int height, String watermark) {
		int perPage = Math.max(1, (height - 100) / 14);
		int pages = Math.max(1, (lines.size() + perPage - 1) / perPage);
		List<String> objects = new ArrayList<String>();
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		StringBuilder kids = new StringBuilder();
		for (int p = 0; p < pages; p++) {
			kids.append(4 + 2 * p).append(" 0 R ");
		}
		objects.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages + " >>");
		objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
		for (int p = 0; p < pages; p++) {
			StringBuilder content = new StringBuilder();
			if (watermark != null && watermark.length() > 0) {
				content.append("q 0.85 g BT /F1 60 Tf 0.7071 0.7071 -0.7071 0.7071 ").append(width / 4).append(' ').append(height / 4)
						.append(" Tm (").append(escape(watermark)).append(") Tj ET Q\n");
			}
			content.append("BT /F1 10 Tf 14 TL 50 ").append(height - 50).append(" Td\n");
			for (int i = p * perPage; i < Math.min(lines.size(), (p + 1) * perPage); i++) {
				content.append('(').append(escape(lines.get(i))).append(") Tj T*\n");
			}
			content.append("ET\n");
			objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height + "] /Resources << /Font << /F1 3 0 R >> >> /Contents "
					+ (5 + 2 * p) + " 0 R >>");
			byte[] stream = content.toString().getBytes(StandardCharsets.ISO_8859_1);
			objects.add("<< /Length " + stream.length + " >>\nstream\n" + content + "endstream");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		List<Integer> offsets = new ArrayList<Integer>();
		write(out, "%PDF-1.4\n");
		for (int i = 0; i < objects.size(); i++) {
			offsets.add(out.size());
			write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
		}
		int xref = out.size();
		StringBuilder x = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
		for (int off : offsets) {
			x.append(String.format("%010d 00000 n \n", off));
		}
		x.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		write(out, x.toString());
		return out.toByteArray();
	}

	/** Text for a PDF string in WinAnsi: \ ( ) escaped, characters outside Latin-1 as '?'. */
	private static String escape(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '\\' || c == '(' || c == ')') {
				b.append('\\').append(c);
			} else if (c < 32 || c > 255) {
				b.append(c == '\t' ? ' ' : '?');
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}

	private static void write(ByteArrayOutputStream out, String s) {
		byte[] bytes = s.getBytes(StandardCharsets.ISO_8859_1);
		out.write(bytes, 0, bytes.length);
	}
}
