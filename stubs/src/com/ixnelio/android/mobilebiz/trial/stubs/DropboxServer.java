/*
 * Unlike Dropbox, POST /oauth2/token here gives a new token to any caller without checking an app
 * key, code or secret. Tokens live only in memory and are lost when the server stops.
 */
package com.ixnelio.android.mobilebiz.trial.stubs;

import com.dropbox.core.v2.common.UserRootInfo;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.sharing.FileLinkMetadata;
import com.dropbox.core.v2.sharing.LinkPermissions;
import com.dropbox.core.v2.users.FullAccount;
import com.dropbox.core.v2.users.Name;
import com.dropbox.core.v2.userscommon.AccountType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for Dropbox's servers (api.dropboxapi.com, content.dropboxapi.com), which can't be had
 * here. It answers on 127.0.0.1 the API v2 calls the app makes, in Dropbox's JSON: files/upload,
 * files/download, files/list_folder, sharing/create_shared_link_with_settings,
 * users/get_current_account and auth/token/revoke; the files live in a folder on this machine
 * (paths keep their case).
 * It also stands in for the sign-in: POST /oauth2/token?app_key=K gives a new access token, the
 * only tokens it accepts. The app reaches it through the "dropbox_server" setting (host:port).
 * Start: java -cp ... com.ixnelio.android.mobilebiz.trial.stubs.DropboxServer [port] [folder]
 */
public final class DropboxServer {
	private final HttpServer server;
	private final File root;
	private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());

	public DropboxServer(int port, File root) throws IOException {
		this.root = root;
		root.mkdirs();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} catch (RuntimeException e) {
					send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
				}
			}
		});
		server.start();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		File folder = new File(args.length > 1 ? args[1] : "target/dropbox-standin");
		new DropboxServer(port, folder);
		System.out.println("Dropbox stand-in on 127.0.0.1:" + port + ", files in " + folder.getAbsolutePath());
	}

	/** host:port, the value for the "dropbox_server" setting. */
	public String getAddress() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public File getRoot() {
		return root;
	}

	public void stop() {
		server.stop(0);
	}

	/** Gives a new access token, as the sign-in does. */
	public String issueToken() {
		String token = "sl." + UUID.randomUUID().toString().replace("-", "");
		tokens.add(token);
		return token;
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = readAll(ex.getRequestBody());
		if (path.equals("/oauth2/token")) {
			sendJson(ex, 200, "{\"access_token\":\"" + issueToken() + "\",\"token_type\":\"bearer\"}");
			return;
		}
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
			sendJson(ex, 401, "{\"error_summary\":\"invalid_access_token/\",\"error\":{\".tag\":\"invalid_access_token\"}}");
			return;
		}
		String arg = ex.getRequestHeaders().getFirst("Dropbox-API-Arg");
		String json = arg != null ? arg : new String(body, StandardCharsets.UTF_8);
		if (path.equals("/2/auth/token/revoke")) {
			tokens.remove(auth.substring(7));
			sendJson(ex, 200, "null");
		} else if (path.equals("/2/users/get_current_account")) {
			FullAccount account = new FullAccount("dbid:AAH4f99T0taONIb-OurWxbNQ6ywGRopQngc", new Name("Local", "User", "Local",
					"Local User", "LU"), "user@localhost", true, false, "en", "http://127.0.0.1/referral", false,
					AccountType.BASIC, new UserRootInfo("1", "1"));
			sendJson(ex, 200, account.toString());
		} else if (path.equals("/2/files/upload")) {
			// Upload here always replaces the local file. Dropbox's default add mode does not
			// overwrite a different existing file.
			File file = file(field(json, "path"));
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(body);
			} finally {
				out.close();
			}
			sendJson(ex, 200, metadata(field(json, "path"), file).toString());
		} else if (path.equals("/2/files/download")) {
			File file = file(field(json, "path"));
			if (!file.isFile()) {
				notFound(ex, "path/not_found/");
				return;
			}
			send(ex, 200, "application/octet-stream", readAll(new FileInputStream(file)),
					metadata(field(json, "path"), file).toString());
		} else if (path.equals("/2/files/list_folder")) {
			File dir = file(field(json, "path"));
			if (!dir.isDirectory()) {
				notFound(ex, "path/not_found/");
				return;
			}
			List<Metadata> entries = new ArrayList<Metadata>();
			File[] files = dir.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				if (files[i].isFile()) {
					// Only files are listed, while Dropbox's list_folder also returns folders.
					// has_more is always false here.
					entries.add(metadata(field(json, "path") + "/" + files[i].getName(), files[i]));
				}
			}
			sendJson(ex, 200, new ListFolderResult(entries, "cursor" + entries.size(), false).toString());
		} else if (path.equals("/2/sharing/create_shared_link_with_settings")) {
			// Dropbox refuses a second link for the same file with shared_link_already_exists;
			// this stub makes a new link each time.
			String p = field(json, "path");
			File file = file(p);
			if (!file.isFile()) {
				notFound(ex, "path/not_found/");
				return;
			}
			Date modified = new Date(file.lastModified() / 1000 * 1000);
			sendJson(ex, 200, new FileLinkMetadata("http://" + getAddress() + "/s" + p + "?dl=0", file.getName(),
					new LinkPermissions(true), modified, modified, rev(file), file.length()).toString());
		} else {
			sendJson(ex, 404, "{\"error_summary\":\"unknown endpoint " + path + "\"}");
		}
	}

	private File file(String dropboxPath) {
		String p = dropboxPath == null ? "" : dropboxPath;
		if (p.contains("..")) {
			throw new IllegalArgumentException("bad path " + dropboxPath);
		}
		// Paths keep the local file system's case, while Dropbox treats paths case-insensitively.
		return new File(root, p);
	}

	private static FileMetadata metadata(String path, File file) {
		Date modified = new Date(file.lastModified() / 1000 * 1000);
		return new FileMetadata(file.getName(), "id:" + Math.abs(path.toLowerCase().hashCode()), modified, modified,
				rev(file), file.length(), path.toLowerCase(), path, null, null, null, null, null, null, null);
	}

	private static String rev(File file) {
		return String.format("%015x", file.lastModified() ^ file.length());
	}

	/** The string value of a field of a one-level JSON object. */
	private static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		return m.find() ? m.group(1).replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\") : null;
	}

	private static void notFound(HttpExchange ex, String summary) throws IOException {
		sendJson(ex, 409, "{\"error_summary\":\"" + summary + "\",\"error\":{\".tag\":\"path\",\"path\":{\".tag\":\"not_found\"}}}");
	}

	private static void sendJson(HttpExchange ex, int status, String json) throws IOException {
		send(ex, status, "application/json", json.getBytes(StandardCharsets.UTF_8), null);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data, String apiResult) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (apiResult != null) {
			ex.getResponseHeaders().set("Dropbox-API-Result", apiResult);
		}
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
