/*
 * Builds a numbered map of selectable plans in the background and hands it to the callback on the
 * main thread. buildPlans runs in doInBackground and chooses a five-entry or a two-entry set by
 * AppUtils.hasPremium. It stores the result in loadedMap, and onPostExecute delivers it only when
 * it was set. Any exception while building leaves loadedMap null, so the callback is never called
 * for that run.
 */
package com.ixnelio.android.mobilebiz.trial.core;

import android.os.AsyncTask;

import com.ixnelio.android.mobilebiz.trial.ui.CheckableItem;
import com.ixnelio.android.mobilebiz.trial.util.AesCipher;
import com.ixnelio.android.mobilebiz.trial.util.AppUtils;

final class PlanLoader extends AsyncTask<Void, Void, Void> {

    private final PlanCallback callback;

    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask orders these two steps, so no
     * further locking is used.
     */
    private PlanMap loadedMap;

    PlanLoader(final PlanCallback callback) {
        this.callback = callback;
    }

    private Void buildPlans() {
        try {
            final String pseudoKey = "fROGQ7loUpgcfRBGHQT1tePkIWFKyAmUdiPW4cUqPFuK3dC3BpGixxpI";
            final AesCipher aes = new AesCipher(pseudoKey.getBytes(), "9ALLzKGQeWe5UXNufHE/1ZbLF4kpw3ne8Y2crgHvm/PfgFZTDoiQA==", null);
            PlanMap map = new PlanMap();
            // Must be set before the map reaches any caller, since getSelectedKey and the methods
            // using it call owner.getContext().
            map.owner = this.callback;
            if (AppUtils.hasPremium(this.callback.getContext())) {
                // Entry 1 of the premium set uses the default plan key, the same key PlanMap falls
                // back to when selectNext runs past the last entry.
                map.put(1, new CheckableItem(AppUtils.defaultPlanKey(), "#1"));
                map.put(2, new CheckableItem(aes.decrypt("/1PFCTmFYjZ1vTTNSgJ0XK8UVSSAXz0uoiBsrDo0m0T/EGlLrZJud9jAUqn9N/380auyA7eli7Fm6aWT4pGmQmO0FRRqThqbCR4Lx93+HT1iRg0FwWx92CcNShxcNmVisD7FWmTPqd4HqHRYfNLsSuGKlzPv0KGM9Hc3ELTtizk="), "#2"));
                map.put(3, new CheckableItem(aes.decrypt("/1PFCTmFYjZ1vTTNSgJ0XK8UVSSAXz0uoiBsrDo0m0T/EGlLrZJud9jAUqn9N/38oXUBVVaT7ZyMDNgd/+zxwYpUnjiCfevgPj5ZdVmdBeArqBwxcUcqriAWd/dWW055gb+MGzYXCxHocrb5unQDeEde14e0YhR+SThfLZFiXz0="), "#3"));
                map.put(4, new CheckableItem(aes.decrypt("/1PFCTmFYjZ1vTTNSgJ0XK8UVSSAXz0uoiBsrDo0m0T/EGlLrZJud9jAUqn9N/38Mjue5sQ5KaXL65sfeFhNUfhBVi1fJ6/f1Cne6DnfMZBmvsChRJ28QYtGmXd2Fvu5aRE+Oq1hEdAHpqnwVI59oF+ddoGQYcjR0eRpd1tuSbs="), "#4"));
                map.put(5, new CheckableItem(aes.decrypt("/1PFCTmFYjZ1vTTNSgJ0XK8UVSSAXz0uoiBsrDo0m0T/EGlLrZJud9jAUqn9N/38abeFfEb0disI8qTip3zMWBV4zSXYr1yKz9lTSQBHj0xZXTgtR+vExXyg8AGbKUdHly6fm8A3tVlcpjAX844/EEGzrtNNXoqavr+6MiVILXE="), "#5"));
            } else {
                map.put(1, new CheckableItem(aes.decrypt("/1PFCTmFYjZ1vTTNSgJ0XK8UVSSAXz0uoiBsrDo0m0T/EGlLrZJud9jAUqn9N/38Mjue5sQ5KaXL65sfeFhNUfhBVi1fJ6/f1Cne6DnfMZAmjyJmn2s8AqpNcvRa1rxH16UG9vKbcvnXAEp/kos3Lt2xnWVuLgz3JoIRHkK8GmI="), "#1"));
                map.put(2, new CheckableItem(aes.decrypt("/1PFCTmFYjZ1vTTNSgJ0XK8UVSSAXz0uoiBsrDo0m0T/EGlLrZJud9jAUqn9N/380auyA7eli7Fm6aWT4pGmQmO0FRRqThqbCR4Lx93+HT10VSw/ntaRv6yNL+9k16pPD5AtKKqEx4V+3lZfs7mu4fs0tfCks3e3wy9D9w7nql8="), "#2"));
            }
            loadedMap = map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return buildPlans();
    }

    @Override
    protected void onPostExecute(Void result) {
        if (loadedMap != null) {
            callback.onPlansLoaded(loadedMap);
        }
    }
}
