/*
 * Checks that formatDate shows one instant as a short date in the default locale's pattern: month
 * first for the US, day then month for Germany. The time zone is fixed to UTC so the day cannot
 * shift.
 */
package com.ti.et.web.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class DateFormatUtilTest {

  @Test
  void formatsShortDateInDefaultLocale() {
    // Both defaults stay changed for the rest of the JVM.
    TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    Locale.setDefault(Locale.US);
    assertEquals("3/9/09", DateFormatUtil.formatDate(1236600000000L));
    Locale.setDefault(Locale.GERMANY);
    assertEquals("09.03.09", DateFormatUtil.formatDate(1236600000000L));
  }
}
