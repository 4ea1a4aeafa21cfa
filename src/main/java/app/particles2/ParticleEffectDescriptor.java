/*
 * Describes a particle effect file read from JSON: named index data from "unique", a list of index
 * data from "data", asset references from "assets" and a resource from "resource". Each
 * ParticleIndexData appends its int indices to an IntList, and each EffectAsset resolves its type
 * by class name. ParticleEffectLoader turns these asset references into load dependencies.
 */
package app.particles2;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.reflect.ReflectionException;

import java.lang.reflect.Array;

import app.collections.IntList;
import app.collections.JsonCodec;
import app.collections.JsonValue;
import app.collections.ObjectArray;
import app.collections.ObjectMap;
import app.collections.ViewFinder;

public final class ParticleEffectDescriptor<T> implements JsonCodec.JsonSerializable {
	public T resource;
	public final ObjectArray<EffectAsset> assets;
	public final ObjectArray<ParticleIndexData> data;
	/**
	 * The index data shared by name, from the "unique" map.
	 */
	public ObjectMap<String, ParticleIndexData> unique;

	public static final class ParticleIndexData implements JsonCodec.JsonSerializable {
		public final IntList indices;
		public ObjectMap data;

		@Override
		public final void read(JsonCodec json, JsonValue jsonData) {
			data = json.readValue(ObjectMap.class, null, jsonData.get("data"));
			JsonValue node = jsonData.get("indices");
			int[] array = json.readValue(int[].class, null, node);
			final IntList set = indices;
			int start = set.size;
			int count = array.length;
			// my is the size needed after appending. The array grows to the largest of 8, my and
			// 1.75 times the current size. For example, with size 5, capacity 8 and 6 new indices,
			// my is 11 and the new capacity is max(8, 11, 8) = 11.
			int my = start + count;
			int[] items = set.items;
			// Grow the backing array when the new indices do not fit
			int[] target = my > items.length
					? set.resize(Math.max(Math.max(8, my), (int) ((float) set.size * 1.75F)))
					: items;
			// Copying at the old size keeps the existing indices ahead of the new ones.
			System.arraycopy(array, 0, target, set.size, count);
			set.size += count;
		}

		public ParticleIndexData() {
			super();
			data = new ObjectMap();
			indices = new IntList();
		}
	}

	@Override
	public final void read(JsonCodec json, JsonValue jsonData) {
		// unique is replaced by the parsed map, while data and assets are appended to, so repeated
		// reads accumulate entries in those two lists only.
		unique = json.readValue(ObjectMap.class, ParticleIndexData.class, jsonData.get("unique"));
		ObjectMap.EntryIterator iterator = unique.entries();
		ParticleIndexData value;
		while (iterator.hasNext()) {
			ObjectMap.Entry entry = (ObjectMap.Entry) iterator.next();
			value = (ParticleIndexData) entry.value;
		}
		ObjectArray<ParticleIndexData> ets = json.readValue(ObjectArray.class, ParticleIndexData.class, jsonData.get("data"));
		data.addAll(ets);
		ObjectArray.ArrayIterator<ParticleIndexData> iter = ets.iterator();
		while (iter.hasNext()) {
			ParticleIndexData id = iter.next();
		}
		assets.addAll(json.readValue(ObjectArray.class, EffectAsset.class, jsonData.get("assets")));
		resource = json.readValue(null, null, jsonData.get("resource"));
	}

	public ParticleEffectDescriptor() {
		super();
		unique = new ObjectMap();
		Object[] array = (Object[]) Array.newInstance(ParticleIndexData.class, 3);
		assets = new ObjectArray();
		data = new ObjectArray();
	}

	public static final class EffectAsset<T> implements JsonCodec.JsonSerializable {
		public String filename;
		public Class<T> type;

		@Override
		public final void read(JsonCodec json, JsonValue jsonData) {
			filename = json.readValue(String.class, null, jsonData.get("filename"));
			String className = json.readValue(String.class, null, jsonData.get("type"));
			try {
				// A type name that cannot be resolved is rethrown as a GdxRuntimeException
				// carrying the name and the original exception.
				type = (Class<T>) ViewFinder.forName(className);
			} catch (ReflectionException ne) {
				throw new GdxRuntimeException(android.support.v4.media.a_2.o("Class not found: ", className), (Throwable) ne);
			}
		}

		public EffectAsset() {
			super();
		}
	}
}
