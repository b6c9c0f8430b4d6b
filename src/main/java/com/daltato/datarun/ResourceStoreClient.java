/*
 * Keeps the ResourceStore given to its constructor and a class logger; it defines no operations.
 */
package com.daltato.datarun;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceStoreClient {

	private final Logger logger = LoggerFactory.getLogger(getClass());
	
	private final ResourceStore store;	
	
	public ResourceStoreClient(ResourceStore store) {
		this.store = store;				
	}
}
