/*
 * Spring Data CRUD repository for RestTxn entities with Long ids.
 */
package com.qualevel.psp.commons.auditing.persistence.repository;

import com.qualevel.psp.commons.auditing.persistence.domain.RestTxn;

import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface RestTxnRepository extends CrudRepository<RestTxn, Long> {

    /**
     * Spring Data builds the query from the method name and requires both fields to match; it
     * returns null when no row matches.
     */
    public RestTxn findOneByResourceIdAndHttpMethod(String resourceId, String httpMethod);

}
