/*
 * Static helpers for screen metrics, reflection-based NumberPicker styling, bitmap scaling with
 * EXIF rotation, string resources looked up by name, number, date and duration formatting, unit
 * conversion, text spans and rendering a view to a bitmap. The number formatters all build a fresh
 * DecimalFormat from getCurrentLocale() on each call, so they follow the app's current
 * configuration and keep no shared state. The distance and speed helpers read
 * Preferences.getUnitForRegion() on every call. When that unit is not METRIC, they convert
 * kilometres to miles or metres to feet before formatting.
 */
package co.alreza.app.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.AbsoluteSizeSpan;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import co.alreza.app.Config;
import co.alreza.app.R;
import co.alreza.app.VDApplication;
import co.alreza.app.common.Preferences;
import co.alreza.app.ui.custom.textview.CustomTypeFaceSpan;
import co.alreza.bluetooth.types.UnitType;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Utils {

  /**
   * The single constant names the algorithm for both the key factory and the cipher in decrypt, so
   * the two cannot drift apart.
   */
  private enum CryptMethod {
    METHOD("DES");

    public final String algorithm;

    CryptMethod(String algorithm) {
      this.algorithm = algorithm;
    }
  }

  /**
   * Reads Resources.getSystem(), so no Context is needed and app-level configuration overrides are
   * not applied.
   */
  public static int getScreenHeight() {
    return Resources.getSystem().getDisplayMetrics().heightPixels;
  }

  public static int getScreenWidth() {
    return Resources.getSystem().getDisplayMetrics().widthPixels;
  }

  /**
   * getDeclaredField on picker.getClass() searches only that exact runtime class, so a
   * NumberPicker subclass raises NoSuchFieldException, which is logged. The paint update repeats
   * once per child. Each child is cast to EditText, and only the three reflection exceptions
   * listed are caught.
   */
  public static boolean setPickerTextColor(NumberPicker picker, int color) {
    final int count = picker.getChildCount();
    for (int i = 0; i < count; i++) {
      View child = picker.getChildAt(i);
      try {
        Field selectorWheelPaintField = picker.getClass()
            .getDeclaredField("mSelectorWheelPaint");
        selectorWheelPaintField.setAccessible(true);
        ((Paint) selectorWheelPaintField.get(picker)).setColor(color);
        ((EditText) child).setTextColor(color);
        picker.invalidate();
      } catch (NoSuchFieldException e) {
        VDLog.logWarning("setNumberPickerTextColor", e.getMessage());
      } catch (IllegalAccessException e) {
        VDLog.logWarning("setNumberPickerTextColor", e.getMessage());
      } catch (IllegalArgumentException e) {
        VDLog.logWarning("setNumberPickerTextColor", e.getMessage());
      }
    }
    return false;
  }

  /**
   * Searches the fields declared on NumberPicker itself, so it also works on subclasses. The color
   * argument is used as a drawable resource ID for mSelectionDivider. The loop stops after the
   * first field with that name.
   */
  public static void setPickerDivider(NumberPicker picker, int color) {
    java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
    for (java.lang.reflect.Field pf : pickerFields) {
      if (pf.getName().equals("mSelectionDivider")) {
        pf.setAccessible(true);
        try {
          pf.set(picker,
              VDApplication.getInstance().getResources().getDrawable(color));
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        } catch (Resources.NotFoundException e) {
          e.printStackTrace();
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        }
        break;
      }
    }
  }

  public static Bitmap scaleBitmap(Bitmap source, int minSideLength) {
    // A null matrix selects the plain createScaledBitmap path with filtering off.
    return scaleBitmapWithMatrix(source, minSideLength, null);
  }

  /**
   * Scales a Bitmap so that its larger dimension is equal to
   * minSideLength, unless both dimensions are already smaller.
   */
  public static Bitmap scaleBitmapWithMatrix(Bitmap source, int minSideLength, Matrix matrix) {

    int width = source.getWidth();
    int height = source.getHeight();

    // Returns the same instance without copying only when both sides are strictly smaller, so a
    // side equal to minSideLength still goes through scaling.
    if (width < minSideLength && height < minSideLength) {
      return source;
    }

    // The longer side becomes minSideLength and the other keeps the aspect ratio with integer
    // truncation: 4000x3000 with 1000 gives 1000x750, and a square falls to the else side, giving
    // minSideLength on both sides.
    final boolean isWorH = (width > height);
    int newHeight = (isWorH)
        ? height * minSideLength / width : minSideLength;
    int newWidth = (isWorH)
        ? minSideLength : width * minSideLength / height;

    // With a matrix, the scale is appended after whatever the matrix already holds, such as a
    // rotation from getExifRotationMatrix, and the whole source is redrawn with filtering.
    if (matrix == null) {
      return Bitmap.createScaledBitmap(source, newWidth, newHeight, false);
    } else {
      // Rescale matrix
      matrix.postScale((float) newWidth / width, (float) newHeight / height);
      // New Bitmap
      return Bitmap
          .createBitmap(source, 0, 0, width, height, matrix, true);
    }

  }

  /**
   * Falls back to an identity matrix when the file cannot be read. A missing orientation tag is
   * read as ORIENTATION_NORMAL, which adds no rotation.
   */
  public static Matrix getExifRotationMatrix(String imagePath) {

    Matrix matrix = new Matrix();

    try {
      ExifInterface exif = new ExifInterface(imagePath);
      int exifOrientation = exif.getAttributeInt(
          ExifInterface.TAG_ORIENTATION,
          ExifInterface.ORIENTATION_NORMAL);

      int rotationAmount = exifOrientationToDegrees(exifOrientation);

      if (exifOrientation != ExifInterface.ORIENTATION_UNDEFINED) {
        matrix.postRotate(rotationAmount);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return matrix;
  }

  /**
   * Only the three pure rotation values map to degrees; flipped, transposed and all other values
   * give 0.
   */
  private static int exifOrientationToDegrees(int exifOrientation) {
    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
      return 90;
    } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
      return 180;
    } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
      return 270;
    }
    return 0;
  }

  public static String getStringResource(Context context, String stringName) {
    String string;
    try {
      // getIdentifier returns 0 for an unknown name, and getString(0) throws NotFoundException, so
      // an unknown name yields "".
      string = context.getString(context.getResources().getIdentifier(stringName, "string",
          context.getPackageName()));
    } catch (Resources.NotFoundException e) {
      e.printStackTrace();
      string = "";
    }
    return string;
  }

  /**
   * args are passed as format arguments. After formatting, every '[', ']' and double quote is
   * removed from the whole result, including any in the resource text itself. Returns "" if the
   * name is not found.
   */
  public static String getFormattedString(Context context, String stringName, String args[]) {
    String string = "";
    try {
      int stringResId = context.getResources().getIdentifier(stringName, "string",
          context.getPackageName());
      string = context.getString(stringResId, args);
      string = string.replace("[", "");
      string = string.replace("]", "");
      // Strip quotation marks from the formatted text
      String regex = "\"";
      String replacement = "";
      string = string.replaceAll(regex, replacement);
    } catch (Resources.NotFoundException e) {
      e.printStackTrace();
    }
    return string;
  }

  public static boolean containsJapaneseText(String testString) {
    final int length = testString.length();
    // Steps by code point so that surrogate pairs are tested as one character. Any ideographic
    // code point counts, as does any char in the Hiragana or Katakana blocks.
    for (int offset = 0; offset < length; ) {
      final int codepoint = testString.codePointAt(offset);
      char c = testString.charAt(offset);

      if (Character.isIdeographic(codepoint)) {        // Kanji
        return true;
      } else if ((Character.UnicodeBlock.of(c) == Character.UnicodeBlock.HIRAGANA)
          || (Character.UnicodeBlock.of(c) == Character.UnicodeBlock.KATAKANA)) {
        return true;
      }

      offset += Character.charCount(codepoint);
    }
    return false;
  }

  public static String getLocaleTag() {
    // Joins language and country, for example "en-US"; a locale without a country gives "en-".
    return Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
  }


  public static boolean isValidEmail(String email) {
    // Null or empty input returns false without running the pattern.
    if (!TextUtils.isEmpty(email)) {
      return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    } else {
      return false;
    }
  }

  /**
   * The key is built from the UTF-8 bytes of Config.Keys.ENCRYPTKEY, and the message is
   * Base64-decoded before decryption. Any exception is printed, and the input is returned
   * unchanged. The plaintext bytes are turned into a String with the platform default charset.
   */
  public static String decrypt(String message) {
    try {

      // Create the key
      DESKeySpec keySpec = new DESKeySpec(
          Config.Keys.ENCRYPTKEY.toString().getBytes("UTF8"));
      SecretKey key = SecretKeyFactory.getInstance(CryptMethod.METHOD.algorithm)
          .generateSecret(keySpec);

      byte[] encrypedPwdBytes = Base64.decode(message, Base64.DEFAULT);

      // Create the cipher
      Cipher cipher = Cipher.getInstance(CryptMethod.METHOD.algorithm);

      // Initialize the cipher for decrypting
      cipher.init(Cipher.DECRYPT_MODE, key);

      // Our cleartext as bytes
      byte[] raw = cipher.doFinal(encrypedPwdBytes);

      // Return the decrypted value
      return new String(raw);

    } catch (Exception e) {
      e.printStackTrace();
    }

    return message;
  }

  /**
   * 180 cm gives 5.905 ft, i.e. 5 ft 11 in. Rounding is carried over: 182.8 cm gives 6 ft 0
   * in.
   */
  public static ImperialHeight toImperialHeight(float heightCm) {
    double feet = heightCm / 30.48F;
    int feetInt = (int) feet;
    int inches = (int) Math.round((feet - feetInt) * 12.0);
    // Without this carry, 182.8 cm would round to 5 ft 12 in.
    if (inches == 12) {
      feetInt++;
      inches = 0;
    }
    return new ImperialHeight(feetInt, inches);
  }

  public static String formatDate(long dateMs, String format) {
    // On 12-hour devices, 24-hour tokens are rewritten. If the system pattern places the am/pm
    // marker before the hour, "HH:mm" becomes "ah:mm". Otherwise "HH" becomes "hh" and every "mm"
    // gains a trailing "a". A system pattern with no "a" gives indexOf -1, which takes the first
    // branch.
    if (!DateFormat.is24HourFormat(VDApplication.getInstance())) {
      String systemFormat = ((SimpleDateFormat) DateFormat
          .getTimeFormat(VDApplication.getInstance())).toLocalizedPattern();
      if (systemFormat.indexOf("a") < systemFormat.indexOf("h")) {
        format = format.replace("HH:mm", "ah:mm");
      } else {
        format = format.replace("HH", "hh").replace("mm", "mma");
      }
    }
    return DateFormat.format(format, dateMs).toString();
  }

  public static long[] splitHoursMinutes(long durationSec) {
    // 3725 s gives {1, 2}; leftover seconds are dropped and hours are not capped at 24.
    long hrs = TimeUnit.SECONDS.toHours(durationSec);
    long min = TimeUnit.SECONDS.toMinutes(durationSec)
        - TimeUnit.HOURS.toMinutes(hrs);
    return new long[]{hrs, min};
  }

  public static String formatDuration(long totalSeconds, String format) {
    long hours = TimeUnit.SECONDS.toHours(totalSeconds);
    long minutes = TimeUnit.SECONDS.toMinutes(totalSeconds)
        - TimeUnit.HOURS.toMinutes(hours);
    // 3725 s gives 1 h, 2 min and 5 s. Only the two listed patterns are formatted, as "01:02:05"
    // or "1:02:05"; any other format returns null.
    long seconds = TimeUnit.SECONDS.toSeconds(totalSeconds)
        - TimeUnit.MINUTES.toSeconds(minutes)
        - TimeUnit.HOURS.toSeconds(hours);

    String timeString = null;
    switch (format) {
      case "%02d:%02d:%02d":
        timeString = String.format(Locale.getDefault(),
            format, hours, minutes, seconds);
        break;
      case "%01d:%02d:%02d":
        timeString = String.format(Locale.getDefault(),
            format, hours, minutes, seconds);
        break;
    }
    return timeString;
  }

  public static String formatHms(int totalSeconds) {
    // Uses integer arithmetic, so 3725 gives "1:02:05". The call passes no Locale, so the default
    // locale's digits are used.
    return String.format("%d:%02d:%02d", totalSeconds / 3600,
        (totalSeconds / 60) % 60, totalSeconds % 60);
  }

  public static String formatDecimal(double number, int decimalPlaces) {
    // "#." followed by decimalPlaces '#' shows up to that many fraction digits and drops trailing
    // zeros: with 2 places, 3.10 gives "3.1".
    StringBuilder pattern = new StringBuilder("#.");
    for (int i = 0; i < decimalPlaces; ++i) {
      pattern.append("#");
    }
    DecimalFormat format = new DecimalFormat(pattern.toString());
    return format.format(number);
  }

  public static String formatWholeNumber(double num) {
    // Rounds half-up to a long before grouping, so 1234.5 gives "1,235" in an English locale.
    long rounded = Math.round(num);
    NumberFormat formatter = getWholeNumberFormat();
    return formatter.format(rounded);
  }

  public static double roundTo(double amount, int places) {
    if (places < 0) {
      throw new IllegalArgumentException();
    }

    // The BigDecimal holds the exact binary value of the double, so 2.675, stored slightly below
    // that, rounds to 2.67 at two places.
    BigDecimal bd = new BigDecimal(amount);
    bd = bd.setScale(places, RoundingMode.HALF_UP);
    return bd.doubleValue();
  }

  /**
   * Parses with the current locale, so "1,5" is 1.5 in German. Parsing stops at the first
   * unparseable character, so "12abc" gives 12. A ParseException is printed and yields 0.
   */
  public static double parseNumber(String numberString) {
    final NumberFormat format = NumberFormat.getInstance(Utils.getCurrentLocale());
    Number number = null;
    try {
      number = format.parse(numberString);
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return number == null ? 0 : number.doubleValue();
  }

  public static String formatGroupedInteger(int value) {
    return getWholeNumberFormat().format(value);
  }

  /**
   * Formats and drops the trailing ".0" if it would only be zeroes
   */
  public static String formatOneDecimal(double num) {
    // The pattern "#,###.#" keeps at most one fraction digit: 1234.56 gives "1,234.6" in an
    // English locale.
    return getOneDecimalFormat().format(num).replaceAll("\\.0$", "");
  }

  /**
   * Formats and drops the trailing ".00" if it would only be zeroes
   */
  public static String formatTwoDecimals(double num) {
    return getTwoDecimalFormat().format(num).replaceAll("\\.00$", "");
  }

  public static DecimalFormat getWholeNumberFormat() {
    DecimalFormatSymbols suffixSymbols = new DecimalFormatSymbols(getCurrentLocale());
    suffixSymbols.setGroupingSeparator(suffixSymbols.getGroupingSeparator());
    // "#,###" has no fraction digits, so DecimalFormat rounds half-even here: 2.5 gives "2".
    return new DecimalFormat("#,###", suffixSymbols);
  }

  // Keep decimal and grouping separator symbols
  public static DecimalFormat getOneDecimalFormat() {
    DecimalFormatSymbols suffixSymbols = new DecimalFormatSymbols(getCurrentLocale());
    suffixSymbols.setDecimalSeparator(suffixSymbols.getDecimalSeparator());
    suffixSymbols.setGroupingSeparator(suffixSymbols.getGroupingSeparator());
    return new DecimalFormat("#,###.#", suffixSymbols);
  }

  private static DecimalFormat getTwoDecimalFormat() {
    DecimalFormatSymbols suffixSymbols = new DecimalFormatSymbols(getCurrentLocale());
    suffixSymbols.setDecimalSeparator(suffixSymbols.getDecimalSeparator());
    suffixSymbols.setGroupingSeparator(suffixSymbols.getGroupingSeparator());
    return new DecimalFormat("#,###.##", suffixSymbols);
  }

  public static String formatLatLng(LatLng latlng) {
    // %s on a double uses Double.toString, so the decimal point is always '.', for example
    // "52.52,13.405".
    return String.format("%s,%s", latlng.latitude, latlng.longitude);
  }

  public static String getDistanceUnitLabel() {
    return Preferences.getUnitForRegion() == UnitType.METRIC ? VDApplication.getInstance().getString(R.string.unit_meters) : VDApplication
        .getInstance().getString(R.string.unit_feet);
  }

  public static float metersToFeet(float meters) {
    return meters * 3.2808f;
  }

  public static String formatDistance(float meters) {
    // In imperial mode the metres are converted to feet first: 100 m gives 328.08, which is shown
    // as "328".
    double value = Preferences.getUnitForRegion() == UnitType.METRIC ? meters
        : metersToFeet(meters);
    return Utils.formatWholeNumber(value);
  }

  public static String formatDistanceWithUnit(float meters) {
    // The number and unit label are joined with no space between them.
    return String.format("%s%s", formatDistance(meters), getDistanceUnitLabel());
  }

  public static float feetInchesToCentimeters(float feet, float inches) {
    float mileFactor = 30.48f;
    float inchFactor = 2.54f;
    // 5 ft 11 in gives 152.4 + 27.94 = 180.34 cm.
    return feet * mileFactor + inches * inchFactor;
  }

  public static int millisToSeconds(long millis) {
    // The cast truncates toward zero: 1999 ms gives 1.
    return (int) (millis / 1000d);
  }

  public static String getSpeedUnitLabel() {
    return Preferences.getUnitForRegion() == UnitType.METRIC ? "km/h" : "mi/h";
  }

  public static String formatNonNegativeValue(double number) {
    // Negative input shows the dash resource. Otherwise the value is treated as kilometres,
    // converted for imperial, and shown with one decimal: 10 gives "6.2".
    if (number < 0) {
      return VDApplication.getInstance().getString(R.string.dash);
    } else {
      double value = Preferences.getUnitForRegion() == UnitType.METRIC ? number
          : kmToMiles(number);
      return formatOneDecimal(value);
    }
  }

  public static double kmToMiles(double km) {
    return km * 0.6214;
  }

  /**
   * 10 over 1800 seconds gives 20.0. Zero duration produces Infinity or NaN, which becomes 0. The
   * result is never null.
   */
  public static Double calcAverageSpeed(int durationSeconds, double distance) {
    // A negative duration passes through as a negative speed; only infinite and NaN results are
    // replaced by 0.
    double rawSpeed = distance / durationSeconds * 60 * 60;
    double speed = Double.isInfinite(rawSpeed) || Double.isNaN(rawSpeed) ? 0 : rawSpeed;

    return roundTo(speed, 1);
  }

  @SuppressWarnings("unused")
  public static float lbsToKg(float lbs) {
    float factor = 2.2046f;
    return lbs / factor;
  }

  @SuppressWarnings("unused")
  public static double milesToKm(double miles) {
    double factor = 0.6214;
    return miles / factor;
  }

  public static float kgToLbs(float kg) {
    float factor = 2.2046f;
    return kg * factor;
  }

  @SuppressWarnings("unused")
  public static double celsiusToFahrenheit(float celsius) {
    return (celsius * 1.8f) + 32;
  }

  public static String getDistanceUnitShort() {
    return Preferences.getUnitForRegion() == UnitType.METRIC
        ? "km"
        : "mi";
  }

  public static String formatDistanceTwoDecimals(double km) {
    // For example, 12.345 km in imperial mode becomes 7.671 miles, shown as "7.67".
    if (km < 0) {
      return VDApplication.getInstance().getString(R.string.dash);
    } else {
      double number = Preferences.getUnitForRegion() == UnitType.METRIC ? km : kmToMiles(km);
      return formatTwoDecimals(number);
    }
  }

  public static String formatDistanceOneDecimal(double km) {
    if (km < 0) {
      return VDApplication.getInstance().getString(R.string.dash);
    } else {
      double number = Preferences.getUnitForRegion() == UnitType.METRIC ? km : kmToMiles(km);
      return formatOneDecimal(number);
    }
  }

  public static String formatDistanceWithUnitValue(double unformal) {
    // Unlike the dash-guarded formatters, this takes the value as given. In metric mode, 5 gives
    // "5km", because formatTwoDecimals shows 5.0 as "5".
    double distance = Preferences.getUnitForRegion() == UnitType.METRIC
        ? unformal
        : kmToMiles(unformal);
    return String.format("%s%s", formatTwoDecimals(distance), getDistanceUnitShort());
  }

  public static String formatDistanceWithSpacedUnit(double unformal) {
    double distance = Preferences.getUnitForRegion() == UnitType.METRIC
        ? unformal
        : kmToMiles(unformal);
    return String.format("%s %s", formatTwoDecimals(distance), getDistanceUnitShort());
  }

  public static SpannableString applySizeSpan(String stringToStyle, int pixelSize,
                                              String styledString) {
    int start = stringToStyle.indexOf(styledString);
    if (start < 0) {
      start = stringToStyle.length() + 1;
      stringToStyle += " " + styledString;
    }
    int end = stringToStyle.length();
    SpannableString spannableString = new SpannableString(stringToStyle);
    spannableString.setSpan(new AbsoluteSizeSpan(pixelSize, true), start, end,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return spannableString;
  }

  public static SpannableString applySizeAndTypefaceSpan(String stringToStyle, int pixelSize,
                                                         String styledString, Typeface typeface) {
    SpannableString spannableString = applySizeSpan(stringToStyle,
        pixelSize,
        styledString);
    // The typeface span covers the same range, found again on the possibly extended text.
    int start = spannableString.toString().indexOf(styledString);
    int end = spannableString.toString().length();

    spannableString.setSpan(new CustomTypeFaceSpan("", typeface), start, end,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    return spannableString;
  }

  public static Locale getCurrentLocale() {
    // API 24 and later use the first entry of the locale list; older versions use the single
    // locale field. Both read the application's resources.
    if (Build.VERSION.SDK_INT >= 24) {
      return VDApplication.getInstance().getResources().getConfiguration().getLocales().get(0);
    } else {
      return VDApplication.getInstance().getResources().getConfiguration().locale;
    }
  }

  public static float dpToPx(float dp, Context context) {
    // With a density of 2.0, 16 dp gives 32 px.
    return dp * getDensity(context);
  }

  public static float getDensity(Context context) {
    return context.getResources().getDisplayMetrics().density;
  }

  public static Bitmap viewToBitmap(View view) {

    // Replaces the view's own layout params with WRAP_CONTENT and measures with UNSPECIFIED, so
    // the view takes its preferred size. Calling this on an attached view changes its layout. A
    // measured size of zero makes Bitmap.createBitmap throw.
    view.setLayoutParams(new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT));
    view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    view.buildDrawingCache();

    Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
        view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas(returnedBitmap);
    view.draw(canvas);

    return returnedBitmap;
  }
}
