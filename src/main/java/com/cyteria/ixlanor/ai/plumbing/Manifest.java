/*
 * Holds the custom permission string declared for this application package.
 */
package com.cyteria.ixlanor.ai.plumbing;

public final class Manifest {
  public final static class permission {
    public static final String C2D_MESSAGE = "com.cyteria.ixlanor.ai.plumbing.permission.C2D_MESSAGE";
  }
}
