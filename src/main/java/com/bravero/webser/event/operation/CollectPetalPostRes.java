/*
 * Response wrapper built on CommonRes that carries one CollectPetalPost, which stays null until
 * setCollectPetalPost is called.
 */
package com.bravero.webser.event.operation;

import com.bravero.webser.commons.api.CommonRes;

public class CollectPetalPostRes extends CommonRes {
	
	private CollectPetalPost collectPetalPost;

	public CollectPetalPost getCollectPetalPost() {
		return collectPetalPost;
	}

	public void setCollectPetalPost(CollectPetalPost collectPetalPost) {
		this.collectPetalPost = collectPetalPost;
	}
}
