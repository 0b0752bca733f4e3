/*
 * On ApplicationPreparedEvent, adds a dbProperties source built from the configured provider. It
 * does so only when no refreshArgs source exists, dbprops.enabled is true and the credentials are
 * present.
 */
package com.qualevel.psp.commons.framework.dbproperties;

import org.springframework.boot.context.event.ApplicationPreparedEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.PropertySource;

@Configuration
class DatabasePropertyLoadApplicationListener extends DatabasePropertyApplicationListenerBase implements
		ApplicationListener<ApplicationPreparedEvent> {
    @Override
	public void onApplicationEvent(ApplicationPreparedEvent event) {
		ConfigurableEnvironment env = getEnvironment(event);
		if(env == null){
			return;
		}
		PropertySource<?> refreshArguments = env.getPropertySources().get("refreshArgs");
        DatabasePropertyLoadConfiguration config = DatabasePropertyLoadConfiguration.fromEnvironment(env);

		if(refreshArguments == null
                && config.enabled
				&& isProcessable(env)) {
			// Leaves an existing dbProperties source untouched, so a repeated prepared event does
			// not query the database again.
			if (env.getPropertySources().get(DB_PROPERTIES) != null){
				return;
			}
			// addLast gives database values the lowest precedence, so any other source defining
			// the same key wins.
			env.getPropertySources().addLast(new MapPropertySource(DB_PROPERTIES, getProperties(config)));
		}
	}

}
