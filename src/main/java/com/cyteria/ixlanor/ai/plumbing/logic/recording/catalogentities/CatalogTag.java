/*
 * Read-only holder for one catalog tag record filled by Gson, whose @SerializedName keys map JSON
 * names onto the underscore-prefixed fields. There are no setters or constructor, so values come
 * only from deserialization, and a key missing from the JSON leaves its getter returning null.
 * Every value, including the arena coordinates and angles, stays a string.
 */
package com.cyteria.ixlanor.ai.plumbing.logic.recording.catalogentities;

import com.google.gson.annotations.SerializedName;

public class CatalogTag
{
	@SerializedName("Recording")
	private String	_Recording;
	@SerializedName("ArenaPhi")
	private String	_arenaPhi;
	@SerializedName("ArenaTheta")
	private String	_arenaTheta;
	@SerializedName("ArenaX")
	private String	_arenaX;
	@SerializedName("ArenaY")
	private String	_arenaY;
	@SerializedName("ArenaZ")
	private String	_arenaZ;
	@SerializedName("Comments")
	private String	_comments;
	/**
	 * This key is lower-case, unlike the capitalised Arena keys, and the JSON must match its case
	 * exactly.
	 */
	@SerializedName("rename")
	private String	_rename;
	@SerializedName("dielectricConstant")
	private String	_dielectricConstant;

	public String getArenaPhi()
	{
		return _arenaPhi;
	}

	public String getArenaTheta()
	{
		return _arenaTheta;
	}

	public String getArenaX()
	{
		return _arenaX;
	}

	public String getArenaY()
	{
		return _arenaY;
	}

	public String getArenaZ()
	{
		return _arenaZ;
	}

	public String getDielectricConstant()
	{
		return _dielectricConstant;
	}

	public String getRename()
	{
		return _rename;
	}

	public String getComments()
	{
		return _comments;
	}

	public String getRecording()
	{
		return _Recording;
	}
}
