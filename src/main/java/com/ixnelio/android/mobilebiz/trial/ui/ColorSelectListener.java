/*
 * Handles a tap on a color swatch in Screens. The swatch's tag holds a hex string, which recolors
 * the preview button, is copied onto that button's tag and is mapped to a color name saved under
 * the ab_color preference.
 */
package com.ixnelio.android.mobilebiz.trial.ui;

import android.graphics.Color;
import android.view.View;

final class ColorSelectListener implements View.OnClickListener {

  ColorSelectListener(final Screens screens) {
    this.screens = screens;
  }

  @Override
  public final void onClick(final View view) {
    // The tag holds the hex digits without the leading #, which parseColor needs added.
    final String color = (String)view.getTag();
    this.screens.colorButton.setBackgroundColor(Color.parseColor("#" + color));
    this.screens.colorButton.setTag(color);
    // Stays null when the hex matches none of the nine known colors, and that null is what gets
    // saved.
    String selected = null;
    if (color.equals(this.screens.blueHex)) {
      selected = "blue";
    }
    if (color.equals(this.screens.redHex)) {
      selected = "red";
    }
    if (color.equals(this.screens.orangeHex)) {
      selected = "orange";
    }
    if (color.equals(this.screens.greenHex)) {
      selected = "green";
    }
    if (color.equals(this.screens.purpleHex)) {
      selected = "purple";
    }
    if (color.equals(this.screens.grayHex)) {
      selected = "gray";
    }
    if (color.equals(this.screens.darkgrayHex)) {
      selected = "darkgray";
    }
    if (color.equals(this.screens.brownHex)) {
      selected = "brown";
    }
    if (color.equals(this.screens.turquoiseHex)) {
      selected = "turquoise";
    }
    // commit writes synchronously, so the name is stored before the click returns.
    this.screens.preferences.edit().putString("ab_color", selected).commit();
  }

  final Screens screens;

}
