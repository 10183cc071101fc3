/*
 * Plain JUnit tests of CheckIdCardUtils: isValidatedAllIdcard for 18-digit and 15-digit numbers,
 * and getAge. The id helper builds an 18-digit number with a correct check digit, and bornAgo
 * builds one dated relative to today. Both helpers are public and are used by other tests.
 */
package com.norvomex.checkid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

public class CheckIdCardUtilsTest {
    /**
     * An 18-digit number: region, birth date yyyyMMdd, three-digit sequence and the ISO 7064
     * MOD 11-2 check digit.
     */
    public static String id(String region, String birth, String sequence) {
        // Region, birth and sequence must make at least 17 characters, or charAt throws below.
        String body = region + birth + sequence;
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // The weight of position i is 2^(17-i) mod 11: the first digit gets 131072 mod 11 = 7,
            // the seventeenth gets 2.
            sum += (body.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        // sum mod 11 maps to the check value: 0 gives 1, 1 gives 0, 2 gives 10, which is written
        // as X.
        int check = (12 - sum % 11) % 11;
        return body + (check == 10 ? "X" : String.valueOf(check));
    }

    /**
     * A valid number for someone born the given number of years and days before today.
     */
    public static String bornAgo(int years, int days) {
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -years);
        // Years are subtracted before days; a negative days value gives a birth date in the
        // future.
        birth.add(Calendar.DAY_OF_MONTH, -days);
        return id("110101", new SimpleDateFormat("yyyyMMdd").format(birth.getTime()), "123");
    }

    private static boolean valid(String id) {
        return CheckIdCardUtils.isValidatedAllIdcard(id);
    }

    @Test
    public void eighteenDigitsNeedTheirCheckDigit() {
        String good = id("110101", "19900307", "123");
        assertTrue(valid(good));
        char last = good.charAt(17);
        assertFalse(valid(good.substring(0, 17) + (last == '1' ? '2' : '1')));

        String withX = null;
        // Tries sequences upward from 100 until the computed check digit is X.
        for (int seq = 100; withX == null || !withX.endsWith("X"); seq++) {
            withX = id("110101", "19900307", String.valueOf(seq));
        }
        assertTrue(withX, valid(withX));
        // A lowercase x is accepted, as is the number with spaces around it.
        assertTrue(valid(withX.toLowerCase()));
        assertTrue(valid(" " + good + " "));
        assertFalse(valid(withX.replace('X', '0')));
        // A letter in the body is refused even though the check digit was worked out for the
        // digits.
        assertFalse(valid(good.substring(0, 16) + "A" + last));
        // Null gives false instead of an exception.
        assertFalse(valid(null));
    }

    @Test
    public void eighteenDigitsNeedAKnownRegion() {
        assertTrue(valid(id("440301", "19900307", "123")));
        assertFalse(valid(id("990101", "19900307", "123")));
        assertFalse(valid(id("000101", "19900307", "123")));
    }

    @Test
    public void birthDateMustBeARealDayInThePast() {
        // February 30, month 13 and day 00 are refused; 2000 was a leap year and 1900 was not, and
        // a date in 1899 is refused.
        assertFalse(valid(id("110101", "19900230", "123")));
        assertFalse(valid(id("110101", "19901301", "123")));
        assertFalse(valid(id("110101", "19900100", "123")));
        assertTrue(valid(id("110101", "20000229", "123")));
        assertFalse(valid(id("110101", "19000229", "123")));
        assertFalse(valid(id("110101", "18991231", "123")));
        // A birth date of today is valid, but tomorrow's is not.
        assertTrue(valid(bornAgo(0, 0)));
        assertFalse(valid(bornAgo(0, -1)));
    }

    @Test
    public void fifteenDigitsHaveA1900sBirthDateAndNoCheckDigit() {
        // Fifteen digits are region, a yyMMdd date read as 19yy and a three-digit sequence; an X,
        // or a sixteenth digit, is refused.
        assertTrue(valid("110101900307123"));
        assertFalse(valid("110101900230123"));
        assertFalse(valid("990101900307123"));
        assertFalse(valid("11010190030712X"));
        assertFalse(valid("1101019003071234"));
        // Born on 1 January 1990.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1990, CheckIdCardUtils.getAge("110101900101123"));
    }

    @Test
    public void ageCountsWholeYearsUpToTheBirthday() {
        // Turning 18 today counts as 18, while a birthday due tomorrow still gives 17; an
        // impossible date gives 0.
        assertEquals(18, CheckIdCardUtils.getAge(bornAgo(18, 0)));
        assertEquals(18, CheckIdCardUtils.getAge(bornAgo(18, 1)));
        assertEquals(17, CheckIdCardUtils.getAge(bornAgo(18, -1)));
        assertEquals(0, CheckIdCardUtils.getAge(id("110101", "19900230", "123")));
    }
}
