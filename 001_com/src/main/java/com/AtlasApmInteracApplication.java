/*
 * Starts the Spring Boot service and switches on the features it relies on: auditing, error
 * handling, test headers, UTC handling and request tracing from the shared libraries, plus circuit
 * breakers, retries, scheduled tasks, Eureka discovery and Feign clients. Kafka auto-configuration
 * is excluded, so Boot's defaults create no Kafka beans. Component scanning gets an explicit
 * package list that includes the logging masker package, which is how MaskerConfiguration and its
 * masker beans reach the context. JPA entities and repositories are looked up only in the listed
 * domain and repository packages.
 */
package com;

import com.qualevel.psp.commons.auditing.persistence.EnableOneplatformAuditing;
import com.qualevel.psp.commons.errorhandling.EnableOneplatformErrorHandling;
import com.qualevel.psp.commons.errorhandling.web.test.EnableOneplatformTestHeaders;
import com.qualevel.psp.commons.framework.utc.EnableOneplatformUtc;
import com.qualevel.psp.ss.logging.EnableOneplatformTracing;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.boot.autoconfigure.kafka.KafkaAutoConfiguration;
import org.springframework.cloud.client.circuitbreaker.EnableCircuitBreaker;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.cloud.netflix.eureka.EnableEurekaClient;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.retry.annotation.EnableRetry;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * This class provides the main entry point for the Spring Boot Application.
 */
@SpringBootApplication(exclude = KafkaAutoConfiguration.class)
@EnableCircuitBreaker
@EnableOneplatformAuditing
@EnableOneplatformErrorHandling
@EnableOneplatformTestHeaders
@EnableOneplatformTracing
@EnableOneplatformUtc
@EnableEurekaClient
@EnableRetry
@RefreshScope
@EnableScheduling
@ComponentScan(basePackages = {"com.qualevel.psp.apm.commons.admin.service.impl","com.qualevel.psp.apm.commons.admin",
		                       "com.qualevel.psp.apm.commons.batch", "com.qualevel.psp.apm.commons.config",
		                       "com.qualevel.psp.apm.commons.currency","com.qualevel.psp.apm.commons.dataprotection",
		                       "com.qualevel.psp.apm.commons.dataprotection.aop", "com.qualevel.psp.apm.commons.processing",
		                       "com.qualevel.psp.apm.commons.pushnotification",
		                       "com.qualevel.psp.apm.commons.service", "com.qualevel.psp.apm.commons.util",
		                       "com.qualevel.psp.apm.commons.validation",
		                       "com.qualevel.psp.commons.framework.util", "com.qualevel.psp.ss.logging.masker"})               
@EntityScan(basePackages = {"com.qualevel.psp.apm.commons.admin.domain","com.qualevel.psp.apm.commons.batch.domain",
		                    "com.qualevel.psp.apm.commons.processing.domain","com.qualevel.psp.apm.interac.admin.domain",
		                    "com.qualevel.psp.apm.interac.processing.domain","com.qualevel.psp.apm.interac.processing.gateway.domain"})
@EnableJpaRepositories(basePackages = {"com.qualevel.psp.apm.commons.admin.repository","com.qualevel.psp.apm.commons.batch.repository",
		                               "com.qualevel.psp.apm.commons.processing.repository","com.qualevel.psp.apm.interac.admin.repository",
		                               "com.qualevel.psp.apm.interac.processing.gateway.repository"})
@EnableFeignClients(basePackages = {"com.qualevel.psp.apm.commons.processing", "com.qualevel.psp.apm.commons.batch",
	                                 "com.qualevel.psp.apm.commons.dataprotection"})
@EnableDiscoveryClient
public class AtlasApmInteracApplication {

    // Passes the command-line arguments to Spring Boot, so options such as --server.port=8081
    // override configured properties for that run.
    public static void main(final String[] args) {
		SpringApplication.run(AtlasApmInteracApplication.class, args);
	}
}
