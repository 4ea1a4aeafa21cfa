/*
 * Bare checked exception; only the implicit no-argument constructor exists.
 */
package com.cyteria.ixlanor.ai.plumbing.logic.billing;

public class BillingException extends Exception {
}
