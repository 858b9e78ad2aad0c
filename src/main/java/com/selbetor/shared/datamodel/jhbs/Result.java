/*
 * A fixed serialVersionUID keeps the serialized form stable while the class changes.
 */
package com.selbetor.shared.datamodel.jhbs;

import java.io.Serializable;

/**
 * One element of {@link TEcg}'s result list.
 */
public class Result implements Serializable {
	private static final long serialVersionUID = 1L;
}
