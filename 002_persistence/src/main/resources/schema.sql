-- Audit tables of RestTxn and RestTxnError (H2, Oracle mode).
CREATE TABLE IF NOT EXISTS rest_txn_error (
    id VARCHAR2(36) NOT NULL PRIMARY KEY,
    code VARCHAR2(20),
    message VARCHAR2(255),
    description VARCHAR2(1000)
);

CREATE TABLE IF NOT EXISTS rest_txn (
    id RAW(16) NOT NULL PRIMARY KEY,
    http_method VARCHAR2(10),
    request_date TIMESTAMP,
    correlation_id VARCHAR2(100),
    resource_id VARCHAR2(255),
    resource_type_code VARCHAR2(20),
    api_key_internal_id VARCHAR2(100),
    request_document CLOB,
    response_document CLOB,
    http_status_code NUMBER(3),
    execution_time NUMBER(19),
    ip_address VARCHAR2(100),
    request_url VARCHAR2(2000),
    live_mode NUMBER(1),
    simulator_mode VARCHAR2(50),
    emulate_error_code VARCHAR2(50),
    rest_txn_error_id VARCHAR2(36) REFERENCES rest_txn_error (id)
);
