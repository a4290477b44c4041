package BriteTix;

import java.time.LocalTime;

/** A time of day without a date. */
class TimeOfDay {
    static LocalTime of(int hour, int minute, int second, int millisecond) {
        return LocalTime.of(hour, minute, second, millisecond * 1000000);
    }
}
