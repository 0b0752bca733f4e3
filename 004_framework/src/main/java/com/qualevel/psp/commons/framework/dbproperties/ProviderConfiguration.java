/*
 * Read-only view of the settings a provider needs, copied field by field from a
 * DatabasePropertyLoadConfiguration. It is built through the static factory, so providers see
 * getters but no setters.
 */
package com.qualevel.psp.commons.framework.dbproperties;

public class ProviderConfiguration {
    private String username;
    private String password;
    private String url;
    private String tableName;
    private  String[] modules;
    private boolean considerNullLocationAsValidEntry;
    private boolean considerLocationAsDataCenter;
    private String dataCenter;

    /**
     * The private constructor leaves the factory as the only way to create instances.
     */
    private ProviderConfiguration(){}

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getUrl() {
        return url;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Returns the same array held by the load configuration, not a copy, so changing its elements
     * changes both.
     */
    public String[] getModules() {
        return modules;
    }

    public boolean isConsiderNullLocationAsValidEntry() {
        return considerNullLocationAsValidEntry;
    }

    public boolean isConsiderLocationAsDataCenter() {
        return considerLocationAsDataCenter;
    }

    public String getDataCenter() {
        return dataCenter;
    }

    /**
     * Copies everything except enabled and providerClassName, which the listeners use before a
     * provider is created.
     */
    static ProviderConfiguration fromDatabasePropertyLoadConfiguration(DatabasePropertyLoadConfiguration config) {
        ProviderConfiguration providerConfiguration =  new ProviderConfiguration();
        providerConfiguration.considerLocationAsDataCenter = config.considerLocationAsDataCenter;
        providerConfiguration.considerNullLocationAsValidEntry = config.considerNullLocationAsValidEntry;
        providerConfiguration.tableName = config.tableName;
        providerConfiguration.modules = config.modules;
        providerConfiguration.username = config.username;
        providerConfiguration.password = config.password;
        providerConfiguration.url = config.url;
        providerConfiguration.dataCenter = config.dataCenter;
        return providerConfiguration;
    }
}
