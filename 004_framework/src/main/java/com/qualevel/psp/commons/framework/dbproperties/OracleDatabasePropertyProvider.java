package com.qualevel.psp.commons.framework.dbproperties;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class OracleDatabasePropertyProvider implements DatabasePropertyProvider{
    private static final Logger logger = LoggerFactory.getLogger(OracleDatabasePropertyProvider.class);
    @Override
    public HashMap<String, Object> getProperties(ProviderConfiguration config) {
        HashMap<String, Object> value = new HashMap<>();
        // The connection and statement close when this block exits.
        try (
            Connection conn = DriverManager.
                    getConnection(config.getUrl(), config.getUsername(), config.getPassword());
            PreparedStatement statement =  getPreparedQuery(conn, config)){
            try (ResultSet resultSet = statement.executeQuery()){
                while(resultSet.next()){
                    // Keys are the lowercased module, a dot and the name, e.g. "PAY" and "timeout"
                    // give "pay.timeout". For duplicate keys the first row read wins; rows with a
                    // location come first, so a data-center row overrides one with no location.
                    value.putIfAbsent(resultSet.getString("module").toLowerCase() + "." + resultSet.getString("name"), resultSet.getString("value") );
                }
            }
        }
        catch(SQLException exception) {
            logger.error("Could not load properties from oracle database", exception);
        }
        return value;
    }

    PreparedStatement getPreparedQuery(Connection conn, ProviderConfiguration config) throws SQLException {
        PreparedStatement statement = conn.prepareStatement(QUERY_TEMPLATE
                                                            .replace("{#table}",config.getTableName())
                                                            .replace("{#modules}", getInClause(config.getModules()))
                                                            + (config.isConsiderNullLocationAsValidEntry() ? "" : " AND location IS NOT NULL")
                                                            + " ORDER BY location NULLS LAST");
        // Outside data-center mode an empty string is bound. Oracle treats it as null, so only
        // rows with a null location match, and none when those are not valid entries.
        String dataCenterClause = config.isConsiderLocationAsDataCenter() ? config.getDataCenter().toUpperCase() : "";
        statement.setString(1,dataCenterClause);
        statement.closeOnCompletion();
        return statement;
    }

    /**
     * Builds an SQL IN clause of quoted module names, e.g. ('a','b').
     * @param modules the module names
     * @return the parenthesised, comma separated list of quoted names
     */
    String getInClause(String[] modules) {
       // Cloned so the caller's array is not altered by the quoting below.
       String[] moduleList = modules.clone();
        for(int i = 0; i < moduleList.length;i++){
            // Single quotes are doubled, e.g. o'k becomes 'o''k'.
            moduleList[i] = "'" + moduleList[i].replace("'", "''") + "'";
        }
        String inClause = String.join(",",moduleList);
        return "(" + inClause + ")";
    }

    /**
     * {#table} and {#modules} are substituted as text before preparing, and the null-location
     * filter and row order are appended. Only location is a bind parameter.
     */
    private static final String QUERY_TEMPLATE = "select modty_cde module, modpt_name name, value " +
                                                    " from {#table} where modty_cde in {#modules} " +
                                                        " AND ACTIVE_IND ='Y' AND (location IS NULL OR location = ?)";
}
