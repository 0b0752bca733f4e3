/*
 * Exposes the oneplatform.environment property as two case-insensitive checks; any value other
 * than prod or local makes both return false.
 */
package com.qualevel.psp.commons.framework.util;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class MicroserviceEnvironment {

    private static final String PROD = "prod";
    private static final String LOCAL = "local";

    @Value("${oneplatform.environment}")
    private String env;

    public boolean isProd(){
        // Calling equalsIgnoreCase on the constant makes a null env return false.
        return PROD.equalsIgnoreCase(env);
    }

    public boolean isLocal(){
        return LOCAL.equalsIgnoreCase(env);
    }
}
