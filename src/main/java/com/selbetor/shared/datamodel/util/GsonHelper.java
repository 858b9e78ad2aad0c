/*
 * Builds one shared Gson that writes dates in a pattern without a zone and turns byte arrays into
 * Base64 text in both directions. Because of nullSafe, a null array travels as JSON null.
 */
package com.selbetor.shared.datamodel.util;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * The Gson of the "byte" rest adapters and of the platform service: byte[] (photos) as a Base64
 * string, dates as "yyyy-MM-dd'T'HH:mm:ss" like the plain adapters.
 */
public class GsonHelper {
	public static final Gson customGson = new GsonBuilder()
			.setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
			.registerTypeAdapter(byte[].class, new TypeAdapter<byte[]>() {
				@Override
				public void write(JsonWriter out, byte[] value) throws IOException {
					// NO_WRAP keeps the Base64 text on one line inside the JSON string; decoding
					// with DEFAULT also accepts wrapped input.
					out.value(Base64.encodeToString(value, Base64.NO_WRAP));
				}

				@Override
				public byte[] read(JsonReader in) throws IOException {
					return Base64.decode(in.nextString(), Base64.DEFAULT);
				}
			}.nullSafe())
			.create();
}
