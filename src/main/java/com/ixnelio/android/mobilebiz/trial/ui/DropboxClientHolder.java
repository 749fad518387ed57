package com.ixnelio.android.mobilebiz.trial.ui;

/**
 * Holds one process-wide Dropbox client; a later initClient call with another token makes a new one.
 */
public final class DropboxClientHolder {
    private static com.dropbox.core.v2.DbxClientV2 client;
    private static String token;
    private static String server;

    public static com.dropbox.core.v2.DbxClientV2 getClient() {
        if (client != null) {
            return client;
        }
        // getClient fails until initClient has run.
        throw new IllegalStateException("Client not initialized.");
    }

    public static void initClient(String accessToken, String clientIdentifier) {
        if (client == null || !accessToken.equals(token)) {
            client = createClient(accessToken, clientIdentifier);
            token = accessToken;
        }
    }

    /**
     * Points the SDK at another server than Dropbox's own (host:port, as the local stand-in);
     * null or empty for Dropbox.
     */
    static void setServer(String hostAndPort) {
        if (hostAndPort == null ? server != null : !hostAndPort.equals(server)) {
            client = null;
        }
        server = hostAndPort;
    }

    static com.dropbox.core.DbxHost getHost() {
        if (server == null || server.length() == 0) {
            return com.dropbox.core.DbxHost.DEFAULT;
        }
        // The SDK's URLs take no port: the requestor below puts it back.
        String host = server.split(":")[0];
        return new com.dropbox.core.DbxHost(host, host, host, host);
    }

    static com.dropbox.core.v2.DbxClientV2 createClient(String accessToken, String clientIdentifier) {
        return new com.dropbox.core.v2.DbxClientV2(com.dropbox.core.DbxRequestConfig.newBuilder(clientIdentifier)
                .withHttpRequestor(newRequestor()).build(), accessToken, getHost());
    }

    /**
     * The SDK's OkHttp requestor; calls to a server on this machine (the Dropbox stand-in) go over
     * plain http to its port, since the SDK always writes https URLs without one.
     */
    static com.dropbox.core.http.HttpRequestor newRequestor() {
        final com.dropbox.core.http.HttpRequestor http = new com.dropbox.core.http.OkHttp3Requestor(
                com.dropbox.core.http.OkHttp3Requestor.defaultOkHttpClient());
        return new com.dropbox.core.http.HttpRequestor() {
            private String local(String url) {
                return server != null && url.startsWith("https://127.0.0.1/") ? "http://" + server + url.substring(17) : url;
            }

            @Override
            public Response doGet(String url, Iterable<Header> headers) throws java.io.IOException {
                return http.doGet(local(url), headers);
            }

            @Override
            public Uploader startPost(String url, Iterable<Header> headers) throws java.io.IOException {
                return http.startPost(local(url), headers);
            }

            @Override
            public Uploader startPut(String url, Iterable<Header> headers) throws java.io.IOException {
                return http.startPut(local(url), headers);
            }
        };
    }
}
