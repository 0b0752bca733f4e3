/*
 * On ContextRefreshedEvent, replaces the dbProperties source with a freshly loaded one. It does so
 * only when a refreshArgs source exists, dbprops.enabled is true and the credentials are present.
 */
package com.qualevel.psp.commons.framework.dbproperties;

import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.PropertySource;

@Configuration
public class DatabasePropertyRefreshApplicationListener extends DatabasePropertyApplicationListenerBase implements ApplicationListener<ContextRefreshedEvent> {
    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        ConfigurableEnvironment env = getEnvironment(event);
        if(env == null){
            return;
        }
        PropertySource<?> refreshArguments = env.getPropertySources().get("refreshArgs");
        DatabasePropertyLoadConfiguration config = DatabasePropertyLoadConfiguration.fromEnvironment(env);
        if(refreshArguments != null
                && config.enabled
                && isProcessable(env)) {
            // Removing first keeps a single dbProperties source. addLast then puts it back at
            // lowest precedence, and a failed load leaves it as an empty map.
            env.getPropertySources().remove(DB_PROPERTIES);
            env.getPropertySources().addLast(new MapPropertySource(DB_PROPERTIES, getProperties(config)));
        }
    }
}
