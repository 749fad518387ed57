package com.ixnelio.android.mobilebiz.trial.ui;

/**
 * Holds one process-wide Dropbox client; later initClient calls keep the first token.
 */
public final class DropboxClientHolder {
    private static com.dropbox.core.v2.DbxClientV2 client;

    public static com.dropbox.core.v2.DbxClientV2 getClient() {
        if (client != null) {
            return client;
        }
        // getClient fails until initClient has run.
        throw new IllegalStateException("Client not initialized.");
    }

    public static void initClient(String accessToken, String clientIdentifier) {
        if (client == null) {
            client = new com.dropbox.core.v2.DbxClientV2(com.dropbox.core.DbxRequestConfig.newBuilder(clientIdentifier).withHttpRequestor(new com.dropbox.core.http.OkHttp3Requestor(com.dropbox.core.http.OkHttp3Requestor.defaultOkHttpClient())).build(), accessToken);
        }
    }
}
