/*
 * Contract for classes that return database properties for a provider configuration.
 */
package com.qualevel.psp.commons.framework.dbproperties;

import java.util.HashMap;

public interface DatabasePropertyProvider {
    HashMap<String,Object> getProperties(ProviderConfiguration providerConfiguration);
}
