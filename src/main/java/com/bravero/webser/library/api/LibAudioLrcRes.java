/*
 * Response returning an audio's lyrics as the string audioLrc, over the CommonRes fields.
 */
package com.bravero.webser.library.api;

import com.bravero.webser.commons.api.CommonRes;

public class LibAudioLrcRes extends CommonRes {

	private String audioLrc;

	public String getAudioLrc() {
		return audioLrc;
	}

	public void setAudioLrc(String audioLrc) {
		this.audioLrc = audioLrc;
	}

}
