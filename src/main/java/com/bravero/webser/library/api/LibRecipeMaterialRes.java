/*
 * Wraps a single LibRecipeMaterial in a CommonRes response; material is null until setMaterial is
 * called.
 */
package com.bravero.webser.library.api;

import com.dw.btime.dto.library.LibRecipeMaterial;
import com.bravero.webser.commons.api.CommonRes;

public class LibRecipeMaterialRes extends CommonRes {
	
	private LibRecipeMaterial material;

	public LibRecipeMaterial getMaterial() {
		return material;
	}

	public void setMaterial(LibRecipeMaterial material) {
		this.material = material;
	}
	
}
