/*
 * Reads the dbprops.* settings from a Spring environment into plain fields, each keeping its
 * initialised default when its key is absent. fromEnvironment is the only way to build one. The
 * listeners use it for gating, and ProviderConfiguration copies it for the provider.
 */
package com.qualevel.psp.commons.framework.dbproperties;

import org.springframework.core.env.Environment;

class DatabasePropertyLoadConfiguration {
    static final String DBPROPS_ENABLED = "dbprops.enabled";
    static final String DBPROPS_SETTINGS_TABLE = "dbprops.settings.table";
    static final String DBPROPS_SETTINGS_NULL_AS_VALID_ENTRY ="dbprops.settings.nullAsValidEntry";
    static final String DBPROPS_SETTINGS_LOCATION_AS_DATA_CENTER ="dbprops.settings.locationAsDataCenter";
    static final String DBPROPS_SETTINGS_MODULES ="dbprops.settings.modules";
    static final String DBPROPS_SETTINGS_DATASOURCE_PROVIDER_CLASS ="dbprops.settings.datasource.providerClass";
    static final String DBPROPS_SETTINGS_DATASOURCE_USERNAME = "dbprops.settings.datasource.username";
    static final String DBPROPS_SETTINGS_DATASOURCE_PASSWORD = "dbprops.settings.datasource.password";
    static final String DBPROPS_SETTINGS_DATASOURCE_URL = "dbprops.settings.datasource.url";
    static final String DBPROPS_SETTINGS_DATA_CENTER_NAME = "dbprops.settings.dataCenterName";

    /**
     * The defaults below apply whenever the matching key is absent; enabled starts false, so
     * nothing is loaded unless dbprops.enabled is set to true.
     */
    boolean enabled = false;
    String tableName = "Alx_Module_properties";
    String[] modules = new String[]{};
    boolean considerNullLocationAsValidEntry = true;
    boolean considerLocationAsDataCenter =false;
    /**
     * Loaded by reflection in the listener base; any class named here must implement
     * DatabasePropertyProvider.
     */
    String providerClassName = "com.qualevel.psp.commons.framework.dbproperties.OracleDatabasePropertyProvider";
    /**
     * The credentials have no default; the listeners check them through isProcessable rather than
     * through these fields.
     */
    String username = null;
    String password = null;
    String url = null;
    String dataCenter = "NOT_USED";

    private DatabasePropertyLoadConfiguration(){
    }
    static DatabasePropertyLoadConfiguration fromEnvironment(Environment environment){
        DatabasePropertyLoadConfiguration configuration =  new DatabasePropertyLoadConfiguration();
        configuration.enabled = getProperty(environment, DBPROPS_ENABLED,configuration.enabled);
        configuration.tableName = getProperty(environment, DBPROPS_SETTINGS_TABLE, configuration.tableName);
        configuration.considerNullLocationAsValidEntry = getProperty(environment,DBPROPS_SETTINGS_NULL_AS_VALID_ENTRY, configuration.considerNullLocationAsValidEntry);
        configuration.considerLocationAsDataCenter = getProperty(environment,DBPROPS_SETTINGS_LOCATION_AS_DATA_CENTER, configuration.considerLocationAsDataCenter);
        configuration.modules = getProperty(environment, DBPROPS_SETTINGS_MODULES, configuration.modules);
        configuration.providerClassName = getProperty(environment, DBPROPS_SETTINGS_DATASOURCE_PROVIDER_CLASS, configuration.providerClassName);
        configuration.username = getProperty(environment, DBPROPS_SETTINGS_DATASOURCE_USERNAME, configuration.username);
        configuration.password = getProperty(environment, DBPROPS_SETTINGS_DATASOURCE_PASSWORD, configuration.password);
        configuration.url = getProperty(environment, DBPROPS_SETTINGS_DATASOURCE_URL, configuration.url);
        configuration.dataCenter = getProperty(environment, DBPROPS_SETTINGS_DATA_CENTER_NAME, configuration.dataCenter);
        return configuration;
    }

    private static String getProperty(Environment environment , String property , String defaultValue){
        // Presence is tested with containsProperty, so a key set to an empty string returns the
        // empty string, not the default.
        if(!environment.containsProperty(property)){
            return defaultValue;
        }
        return environment.getProperty(property);
    }

    private static boolean getProperty(Environment environment , String property , boolean defaultValue){
        if(!environment.containsProperty(property)){
            return defaultValue;
        }
        // Boolean.valueOf gives true only for "true" in any letter case; "yes" or "1" become false
        // rather than falling back to the default.
        return Boolean.valueOf(environment.getProperty(property));
    }

    private static String[] getProperty(Environment environment , String property , String[] defaultValue){
        if(!environment.containsProperty(property)){
            return defaultValue;
        }
        // Trims, then splits on commas with any surrounding spaces: " a , b,c " gives [a, b, c].
        // split drops trailing empty strings, so "a,b," gives [a, b], while an empty value gives a
        // single empty string.
        return environment.getProperty(property).trim().split("\\s*,\\s*");
    }
}
