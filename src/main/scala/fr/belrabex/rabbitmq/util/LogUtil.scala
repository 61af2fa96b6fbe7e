package fr.belrabex.rabbitmq.util

/**
 * Injected into the DAOs; none of its members is called here, so Guice creates it as it is.
 */
class LogUtil
