package com.nornenix.common.views.picker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Dates as the pickers take them: "yyyy-MM-dd" strings and [year, month, day] lists, month and day
 * counting from 1.
 */
public class DateUtil {

    /**
     * "2019-06-01" gives [2019, 6, 1].
     */
    public static List<Integer> getDateForString(String date) {
        List<Integer> list = new ArrayList<>();
        // No format check: "2019/06/01", a leading '-' or null throws. Spaces around each part are
        // trimmed.
        for (String part : date.split("-")) {
            list.add(Integer.parseInt(part.trim()));
        }
        return list;
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static String getToday() {
        // Uses the device's default time zone and locale.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
