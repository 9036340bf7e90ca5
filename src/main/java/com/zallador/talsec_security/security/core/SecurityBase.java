package com.zallador.talsec_security.security.core;

/**
 * The base security class
 */
public abstract class SecurityBase {
}
