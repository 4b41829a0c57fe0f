package com.ti.et.web.utils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Formats an epoch-millisecond timestamp as a short, locale-specific date string using the JVM
 * default locale and time zone at call time.
 */
public class DateFormatUtil {

    /**
     * Возвращает локальное представление по переданному дню в милисекундах от 01.01.1970
     */
    public static String formatDate(long millis)
    {
        return getFormattedDate(createCalendar(getLocale(), millis));
    }

    /**
     * Возвращает дефолтную локаль на текущий момент
     */
    private static Locale getLocale()
    {
        String country = Locale.getDefault ().getCountry() ;
        return Locale.of ( Locale.getDefault ().getLanguage(), country );
    }

    /**
     * Возвращает экземпляр календаря с переданной в качестве события датой
     */
    private static Calendar createCalendar(Locale locale, long millis)
    {
        Calendar calendar = Calendar.getInstance(locale);

        calendar.setTimeInMillis(millis);

        return calendar;
    }

    /**
     * Возвращает локальное представление даты
     */
    private static String getFormattedDate(Calendar calendar)
    {
        // The formatter takes its locale from the default; setting the calendar makes it use that
        // calendar's time zone when formatting.
        final DateFormat df = DateFormat.getDateInstance ( DateFormat.SHORT );

        df.setCalendar(calendar);

        return df.format(calendar.getTime());
    }
}
