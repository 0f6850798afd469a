/*
 * Helpers that read the device clock and default zone: an age taken from an ID number's birth
 * digits, and the current hour from 0 to 23.
 */
package com.dranodex.clsdk.utils;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;

public final class TimeUtil {
    /**
     * The pattern "uuuu" with STRICT rejects impossible dates such as a 30th of February; with
     * "yyyy", STRICT would also demand an era and reject every input.
     */
    private static final DateTimeFormatter BIRTH_DATE =
            DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);

    /**
     * Full years since the birth date in digits 7-14 of an 18-character ID number, as of today;
     * -1 when the number is missing, of another length or holds no real date.
     */
    public static int getAgeFromIdCard(String idCard) {
        if (idCard == null || idCard.length() != 18) {
            return -1;
        }
        try {
            LocalDate birth = LocalDate.parse(idCard.substring(6, 14), BIRTH_DATE);
            LocalDate today = LocalDate.now();
            // Period counts whole years, so a birthday that falls tomorrow still gives one year
            // less; a birth date in the future gives -1.
            return birth.isAfter(today) ? -1 : Period.between(birth, today).getYears();
        } catch (Exception e) {
            return -1;
        }
    }

    public static int getHour() {
        return LocalTime.now().getHour();
    }
}
