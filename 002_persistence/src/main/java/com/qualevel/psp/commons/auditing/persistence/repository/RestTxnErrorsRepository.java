/*
 * Spring Data CRUD storage for RestTxnError entities with String keys; Spring builds the
 * implementation at runtime.
 */
package com.qualevel.psp.commons.auditing.persistence.repository;

import com.qualevel.psp.commons.auditing.persistence.domain.RestTxnError;

import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Runs this repository's calls inside a transaction.
 */
@Transactional
public interface RestTxnErrorsRepository extends CrudRepository<RestTxnError, String> {

}
