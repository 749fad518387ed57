/*
 * AsyncTask that starts MemorizeService with an explicit intent from its background thread. It
 * returns nothing, so no result or progress reaches the UI. MyApplication runs it during onCreate.
 */
package com.ixnelio.android.mobilebiz.trial.core;

import android.content.Intent;
import android.os.AsyncTask;

import com.ixnelio.android.mobilebiz.trial.services.MemorizeService;

public final class StartServiceTask extends AsyncTask<Void, Void, Void> {
    final MyApplication application;

    public StartServiceTask(MyApplication application) {
        this.application = application;
    }

    @Override
    protected final Void doInBackground(Void... dummy) {
        Intent intent = new Intent(application,
                MemorizeService.class);
        application.startService(intent);
        return null;
    }
}
