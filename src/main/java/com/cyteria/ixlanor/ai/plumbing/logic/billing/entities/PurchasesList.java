/*
 * A named ArrayList of Purchase entries with no members of its own.
 */
package com.cyteria.ixlanor.ai.plumbing.logic.billing.entities;

import java.util.ArrayList;

public class PurchasesList extends ArrayList<Purchase> {
}
