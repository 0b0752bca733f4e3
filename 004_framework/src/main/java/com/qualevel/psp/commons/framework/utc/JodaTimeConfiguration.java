/*
 * Provides a Jackson Joda module bean whose DateTime serializer writes values with an ISO date
 * formatter fixed to UTC; creating the bean also sets the JVM default time zone to UTC.
 */
package com.qualevel.psp.commons.framework.utc;

import com.fasterxml.jackson.datatype.joda.JodaModule;
import com.fasterxml.jackson.datatype.joda.cfg.JacksonJodaDateFormat;
import com.fasterxml.jackson.datatype.joda.ser.DateTimeSerializer;

import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.format.datetime.joda.DateTimeFormatterFactory;

@Configuration
public class JodaTimeConfiguration {

    private static final Logger logger = LoggerFactory.getLogger(JodaTimeConfiguration.class);

    @Bean
    public JodaModule jacksonJodaModule() {
        logger.info("Configuring Joda time and UTC");
        // This side effect is process-wide: every later TimeZone.getDefault caller in the JVM sees
        // UTC, not only Jackson.
        TimeZone.setDefault(DateTimeZone.UTC.toTimeZone());
        DateTimeFormatterFactory formatterFactory = new DateTimeFormatterFactory();
        // ISO.DATE gives a date-only pattern, so a serialized DateTime keeps year, month and day
        // and drops the time of day.
        formatterFactory.setIso(DateTimeFormat.ISO.DATE);
        // Each DateTime is converted to UTC before formatting, so the day written follows UTC.
        DateTimeFormatter dateTimeFormatter = formatterFactory.createDateTimeFormatter().withZoneUTC();

        DateTimeSerializer dateTimeSerializer = new DateTimeSerializer(new JacksonJodaDateFormat(dateTimeFormatter));
        JodaModule module = new JodaModule();
        module.addSerializer(DateTime.class, dateTimeSerializer);
        return module;
    }
}
