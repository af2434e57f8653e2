/*
 * Workout figures for the current user: distance from speed and time, age from a birthday, wheel
 * speed from revolutions, and calories. Calories come from a heart-rate formula or from a BMR
 * times a speed-banded MET value. Both calorie paths read weight and gender from
 * User.currentUser(), defaulting to 70 kg when weight is null. Results are clamped at zero and
 * truncated to whole numbers.
 */
package co.alreza.app.common.utils;

import co.alreza.app.common.Preferences;
import co.alreza.app.model.enumtype.Gender;
import co.alreza.app.model.jsonmodel.User;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.joda.time.Years;

public class WorkoutUtils {


  public static double calcDistanceKm(double averageSpeedKmh, double durationSeconds) {
    // 20 km/h for 1800 s gives 20 × 0.5 = 10.0 km.
    double distance = averageSpeedKmh
        * (durationSeconds / DateTimeConstants.SECONDS_PER_HOUR);
    return roundToOneDecimal(distance);
  }

  private static double roundToOneDecimal(double value) {
    // Rounds half-up at one decimal: 10.25 gives 102.5, then 103, then 10.3.
    return Math.round(value * 10) / (double) 10;
  }

  public static int getAge(DateTime birthday) {
    // Counts whole years between the two local dates, so the day before a birthday still gives the
    // lower age.
    Years age = Years.yearsBetween(new LocalDate(birthday), new LocalDate());
    return age.getYears();
  }

  public static int calcCalories(double heartRate, double speedKmh, double durationSeconds) {
    // Heart rate takes priority; speed is used only when heart rate is zero or negative, and 0 is
    // returned when neither is positive.
    if (heartRate > 0) {
      return calcCaloriesFromHeartRate(heartRate, durationSeconds);
    } else if (speedKmh > 0) {
      return calcCaloriesFromSpeed(speedKmh, durationSeconds);
    } else {
      return 0;
    }
  }

  // Use calorie calculation from heart rate
  public static int calcCaloriesFromHeartRate(double heartRate, double durationSeconds) {
    double result;
    double weight = (User.currentUser().weight == null)
        ? 70
        : User.currentUser().weight;
    // Age comes from Preferences.getUser(), while weight and gender come from User.currentUser().
    int age = getAge(Preferences.getUser().birthday);
    if (User.currentUser().gender == Gender.MALE) {

      // Dividing by 4.184 turns kilojoules per minute into kilocalories, then the value is scaled
      // to the duration. A man with heart rate 150, weight 70 and age 30 gives 59.51 / 4.184 =
      // 14.22 per minute, or 853.3 per hour, so 1800 s gives 426.
      result = (-55.0969 + (0.6309 * heartRate) +
          (0.1988 * weight) + (0.2017 * age)) / 4.184
          * 60 * (durationSeconds / DateTimeConstants.SECONDS_PER_HOUR);
    } else {
      result = (-20.4022 + (0.4472 * heartRate) -
          (0.1263 * weight) + (0.074 * age)) / 4.184
          * 60 * (durationSeconds / DateTimeConstants.SECONDS_PER_HOUR);
    }

    if (result <= 0) {
      return 0;
    }

    return (int) result;
  }

  public static int calcCaloriesFromSpeed(double speedKmh, double durationSeconds) {
    double result;

    // Height defaults to 170 when null.
    double weight = (User.currentUser().weight == null)
        ? 70
        : User.currentUser().weight;
    double height = (User.currentUser().height == null)
        ? 170
        : User.currentUser().height;

    int age = getAge(User.currentUser().birthday);
    double bmr;  // Basal Metabolic Rate (Harris-Benedict Formula)
    if (User.currentUser().gender == Gender.MALE) {
      bmr = ((13.75 * weight) +
          (5 * height) - (6.76 * age) + 66) * 1.1;
    } else {
      bmr = ((9.56 * weight) +
          (1.85 * height) - (4.68 * age) + 655) * 1.1;
    }
    // The BMR is spread over 24 hours, multiplied by the MET for the speed, and scaled to the
    // duration. A man of 70 kg, 170 cm and age 30 has a BMR of 1675.7 × 1.1 = 1843.27. At 20 km/h
    // (MET 8) for one hour this gives 614.
    result = bmr / 24 * getMetForSpeed(speedKmh)
        * (durationSeconds / DateTimeConstants.SECONDS_PER_HOUR);

    if (result <= 0) {
      return 0;
    }

    return (int) result;
  }

  /**
   * Speed in km/h from wheel revolutions per minute and the wheel circumference in millimetres:
   * 200 rpm on a 2096 mm wheel gives 25.152 km/h.
   */
  public static double calculateSpeed(double wheelRpm, double wheelSizeMm) {
    return wheelRpm * wheelSizeMm / 1000000 * 60;
  }

  public static double getMetForSpeed(double speedKmh) {
    // Each band includes its lower bound and excludes its upper bound: 16.0 gives 6.8 and 25.6
    // gives 12.
    if (speedKmh < 8.9) {
      return 3.5;
    } else if (speedKmh < 16) {
      return 5.8;
    } else if (speedKmh < 19.2) {
      return 6.8;
    } else if (speedKmh < 22.4) {
      return 8;
    } else if (speedKmh < 25.6) {
      return 10;
    } else if (speedKmh < 30.6) {
      return 12;
    } else {
      return 15.8;
    }
  }
}
