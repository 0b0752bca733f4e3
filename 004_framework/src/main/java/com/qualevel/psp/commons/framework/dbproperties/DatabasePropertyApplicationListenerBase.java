/*
 * Shared helpers for the two listeners that attach database-backed properties to a Spring
 * environment. getEnvironment pulls the environment out of a prepared or refreshed event, and
 * isProcessable gates loading on the datasource credentials. getProperties then loads the
 * configured provider class by reflection and asks it for the property map.
 */
package com.qualevel.psp.commons.framework.dbproperties;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationPreparedEvent;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.env.ConfigurableEnvironment;

class DatabasePropertyApplicationListenerBase{
    private static final Logger logger = LoggerFactory.getLogger(DatabasePropertyLoadApplicationListener.class);
    protected static final String DB_PROPERTIES = "dbProperties";



    /**
     * True only when username, password and URL all resolve to non-null values; an empty string
     * still counts as present.
     */
    protected boolean isProcessable(ConfigurableEnvironment env){
        return env.getProperty(DatabasePropertyLoadConfiguration.DBPROPS_SETTINGS_DATASOURCE_USERNAME) != null
                && env.getProperty(DatabasePropertyLoadConfiguration.DBPROPS_SETTINGS_DATASOURCE_PASSWORD) != null
                && env.getProperty(DatabasePropertyLoadConfiguration.DBPROPS_SETTINGS_DATASOURCE_URL) != null;
    }

    /**
     * Any other event type gives null, and both listeners return early on null.
     */
    protected ConfigurableEnvironment getEnvironment(ApplicationEvent event){
        if(event instanceof ContextRefreshedEvent){
            return (ConfigurableEnvironment) ((ContextRefreshedEvent) event).getApplicationContext().getEnvironment();
        }
        else if (event instanceof ApplicationPreparedEvent) {
            return ((ApplicationPreparedEvent) event).getApplicationContext().getEnvironment();
        }
        return null;
    }

    /**
     * Returns an empty map when the class cannot be found, accessed or instantiated, so startup
     * continues without database properties. The IllegalArgumentException for a class not
     * implementing the provider interface is not caught and reaches the caller.
     */
    protected HashMap<String, Object> getProperties(DatabasePropertyLoadConfiguration config){
        try {
            Class<?> providerClass = Class.forName(config.providerClassName);
            Class<?>[] interfaceList = providerClass.getInterfaces();
            if(!implementsInterface(interfaceList,DatabasePropertyProvider.class)){
                throw new IllegalArgumentException("The provider class does not implement the DatabasePropertyProvider interface.");
            }

            ProviderConfiguration providerConfig = ProviderConfiguration.fromDatabasePropertyLoadConfiguration(config);
            // newInstance needs an accessible no-argument constructor on the provider class.
            DatabasePropertyProvider provider = (DatabasePropertyProvider) providerClass.newInstance();
            return provider.getProperties(providerConfig);
        }
        catch(ClassNotFoundException | IllegalAccessException | InstantiationException exception ) {
            logger.error("Could not load the properties from database.", exception);
            return new HashMap<>();
        }
    }

    /**
     * Searches the given interfaces and, recursively, their super-interfaces; interfaces that the
     * provider inherits through a superclass are not in the list passed in.
     */
    private boolean implementsInterface(Class<?>[] interfaceList, Class<DatabasePropertyProvider> databasePropertyProviderClass) {
        for (Class<?> intClass : interfaceList) {
            if(intClass == databasePropertyProviderClass || implementsInterface(intClass.getInterfaces(),databasePropertyProviderClass)){
                return true;
            }
        }
        return false;
    }
}
