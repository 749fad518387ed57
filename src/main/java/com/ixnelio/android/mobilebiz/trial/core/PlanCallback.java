/*
 * Supplies a Context for plan loading and receives the built plan map.
 */
package com.ixnelio.android.mobilebiz.trial.core;

import android.content.Context;

interface PlanCallback {

    Context getContext();

    void onPlansLoaded(PlanMap what);
}
