/*
 * Serializable wrapper whose only content is a single Faces object.
 */
package com.bravero.webser.file.api;

import java.io.Serializable;

public class DetectInfo implements Serializable {
	private Faces faces;

	public Faces getFaces() {
		return faces;
	}

	public void setFaces(Faces faces) {
		this.faces = faces;
	}

	
	
}
