/*
 * Turns a color resource into a #RRGGBB hex string.
 */
package app.ui.theme;

import auth.Credentials;

import com.sonyericsson.androidapp.callevio.SetupWizardActivity;

public abstract class ThemeHelper {
   public static final Credentials logger = new Credentials("ThemeHelper", 1);

   public static String colorToHex(SetupWizardActivity activity, int colorRes) {
      int color = activity.getResources().getColor(colorRes);
      // Masking with 0xFFFFFF drops the alpha byte: 0xFF3366CC becomes #3366CC, always six
      // uppercase hex digits.
      return String.format("#%06X", 16777215 & color);
   }
}
