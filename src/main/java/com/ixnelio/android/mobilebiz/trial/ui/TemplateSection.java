package com.ixnelio.android.mobilebiz.trial.ui;

/**
 * One editable section of a print template (its tab in the template editor).
 */
public final class TemplateSection {
}
