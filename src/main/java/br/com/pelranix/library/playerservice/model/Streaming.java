package br.com.pelranix.library.playerservice.model;

import java.io.Serializable;

/**
 * One audio chapter of a book, read with Gson from the "JSON" preference (keys "id", "chapter",
 * "path") and passed to MusicService as the "streaming" extra.
 */
public class Streaming implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	private String chapter;

	private String path;

	public Integer getId() {
		return id;
	}

	public String getChapter() {
		return chapter;
	}

	/**
	 * URL of the chapter's audio.
	 */
	public String getPath() {
		return path;
	}
}
