package com.norvomex.checkid;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Mainland resident ID numbers: 18 digits (region, birth date, sequence, check digit) or the
 * older 15 digits (region, two-digit birth year in the 1900s, sequence).
 */
public class CheckIdCardUtils {
    private static final Set<String> REGIONS = new HashSet<>(Arrays.asList(
            "11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36", "37",
            "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64",
            "65", "71", "81", "82", "91"));
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_DIGITS = "10X98765432";

    public static boolean isValidatedAllIdcard(String idcard) {
        if (idcard == null) {
            return false;
        }
        String id = idcard.trim().toUpperCase();
        if (id.length() == 15) {
            return id.matches("\\d{15}") && REGIONS.contains(id.substring(0, 2)) && birthDate(id) != null;
        }
        if (id.length() != 18 || !id.matches("\\d{17}[\\dX]")
                || !REGIONS.contains(id.substring(0, 2)) || birthDate(id) == null) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_DIGITS.charAt(sum % 11) == id.charAt(17);
    }

    /**
     * Whole years from the birth date to today, or 0 when the number has no valid birth date.
     */
    public static int getAge(String idcard) {
        Calendar birth = idcard == null ? null : birthDate(idcard.trim());
        if (birth == null) {
            return 0;
        }
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
        if (month < 0 || month == 0 && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return age;
    }

    /**
     * The birth date of an 18- or 15-digit number, or null when it is not a real date, lies in the
     * future or before 1900.
     */
    private static Calendar birthDate(String id) {
        String date;
        if (id.length() == 18) {
            date = id.substring(6, 14);
        } else if (id.length() == 15) {
            date = "19" + id.substring(6, 12);
        } else {
            return null;
        }
        if (!date.matches("\\d{8}")) {
            return null;
        }
        int year = Integer.parseInt(date.substring(0, 4));
        int month = Integer.parseInt(date.substring(4, 6));
        int day = Integer.parseInt(date.substring(6, 8));
        Calendar birth = Calendar.getInstance();
        birth.clear();
        birth.setLenient(false);
        birth.set(year, month - 1, day);
        try {
            birth.getTimeInMillis();
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (year < 1900 || birth.after(Calendar.getInstance())) {
            return null;
        }
        return birth;
    }
}
