/*
 * Concrete list type that lets Gson deserialize a JSON array of WarrantyResponse.
 */
package com.cyteria.ixlanor.ai.plumbing.net.entities.warranty;

import java.util.ArrayList;

public class WarrantyResponseList extends ArrayList<WarrantyResponse> {
}
