package com.ixnelio.android.mobilebiz.trial.ui;

import android.graphics.Color;
import android.view.View;

/**
 * Shows the tapped swatch and saves its colour name under "ab_color".
 */
final class ColorSelectListener implements View.OnClickListener {

  ColorSelectListener(final Screens screens) {
    this.screens = screens;
  }

  @Override
  public final void onClick(final View view) {
    // The view's tag must hold a hex colour without the leading "#", for example "FF0000".
    final String color = (String)view.getTag();
    this.screens.colorView.setBackgroundColor(Color.parseColor("#" + color));
    this.screens.colorView.setTag(color);
    // A tag matching none of the known colours saves null; if tags repeat, the last match wins.
    String selected = null;
    if (color.equals(this.screens.blueTag)) {
      selected = "blue";
    }
    if (color.equals(this.screens.redTag)) {
      selected = "red";
    }
    if (color.equals(this.screens.orangeTag)) {
      selected = "orange";
    }
    if (color.equals(this.screens.greenTag)) {
      selected = "green";
    }
    if (color.equals(this.screens.purpleTag)) {
      selected = "purple";
    }
    if (color.equals(this.screens.grayTag)) {
      selected = "gray";
    }
    if (color.equals(this.screens.darkGrayTag)) {
      selected = "darkgray";
    }
    if (color.equals(this.screens.brownTag)) {
      selected = "brown";
    }
    if (color.equals(this.screens.turquoiseTag)) {
      selected = "turquoise";
    }
    this.screens.preferences.edit().putString("ab_color", selected).commit();
  }

  final Screens screens;

}
