/*
 * Passes each parser call straight to one shared Gson instance: objects to JSON text, and JSON
 * from a String or a Reader into the requested class.
 */
package com.ai.t.network;

import com.google.gson.Gson;

import java.io.Reader;

/**
 * The default NetworkManager.IParser, backed by Gson.
 */
public class GsonParserAdapter implements NetworkManager.IParser
{
	private final Gson _gson = new Gson();

	@Override
	public String toJson(Object obj)
	{
		return _gson.toJson(obj);
	}

	@Override
	public <T> T fromJson(String json, Class<T> response)
	{
		return _gson.fromJson(json, response);
	}

	@Override
	public <T> T fromJson(Reader json, Class<T> response)
	{
		return _gson.fromJson(json, response);
	}
}
