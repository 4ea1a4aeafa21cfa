/*
 * Loads particle effect files in two phases that share the effectsByName list. getDependencies
 * parses the file into a ParticleEffectDescriptor, records it under the file name and returns one
 * asset descriptor per referenced asset. loadSync later removes that record and returns its
 * resource, so getDependencies must run for a file name before loadSync asks for it.
 */
package app.particles2;

import app.assets.AssetLoaderBase;
import app.assets.AssetResolver;
import app.collections.JsonCodec;
import app.collections.ObjectArray;
import app.collections.ObjectMap;
import app.collections.ViewFinder;
import app.scan.ScanAssetDescriptor;
import app.scan.ScanSession;

import render.base.ScanRenderer;

public final class ParticleEffectLoader extends AssetLoaderBase {
	public ParticleEffectLoader(ViewFinder keyResolver) {
		super(keyResolver);
	}

	/**
	 * Guarded by synchronizing on itself. It is a list of pairs rather than a map, so the same
	 * file name may appear more than once and loadSync takes the earliest.
	 */
	public ObjectArray<ObjectMap.Entry<String, ParticleEffectDescriptor<ParticleEffectList>>> effectsByName
			= new ObjectArray<ObjectMap.Entry<String, ParticleEffectDescriptor<ParticleEffectList>>>();

	public static final class ParticleEffectParameter extends ViewFinder {
		public ParticleEffectParameter() {
			super();
		}
	}

	@Override
	public final ObjectArray getDependencies(String fileName, AssetResolver file, ViewFinder parameter) {
		final ParticleEffectParameter param = (ParticleEffectParameter) parameter;
		final JsonCodec json = new JsonCodec();
		final ParticleEffectDescriptor descriptor = json.fromJson(file, ParticleEffectDescriptor.class);
		final ObjectArray<ParticleEffectDescriptor.EffectAsset> assets;
		synchronized (effectsByName) {
			final ObjectMap.Entry entry = new ObjectMap.Entry();
			entry.key = fileName;
			entry.value = descriptor;
			effectsByName.add(entry);
			assets = descriptor.assets;
		}
		final ObjectArray dependencies = new ObjectArray();
		final ObjectArray.ArrayIterator iter = assets.iterator();
		ParticleEffectDescriptor.EffectAsset asset;
		while (iter.hasNext()) {
			asset = (ParticleEffectDescriptor.EffectAsset) iter.next();
			// When an asset's handle is not loaded, its filename is replaced by the result of
			// resolving the looked-up type name through the file's manager.
			if (!getAssetHandle(asset.filename).isLoaded())
				asset.filename = file.getManager().resolve(ViewFinder.typeLookup.find(
						asset.filename).type.getName()).load();
			final Class type = asset.type;
			final ScanAssetDescriptor dep;
			// Only nested particle effect files receive the caller's parameter; every other asset
			// type is requested with a null parameter.
			if (type == ParticleEffectList.class)
				dep = new ScanAssetDescriptor(asset.filename, type, param);
			else
				dep = new ScanAssetDescriptor(asset.filename, type, null);
			dependencies.add(dep);
		}
		return dependencies;
	}

	@Override
	public final void loadAsync(String fileName, AssetResolver file, ViewFinder parameter) {
		// Nothing is parsed here; that already happened in getDependencies.
		final ParticleEffectParameter param = (ParticleEffectParameter) parameter;
	}

	@Override
	public final Object loadSync(ScanSession manager, String fileName, AssetResolver file, ViewFinder parameter) {
		final ParticleEffectParameter param = (ParticleEffectParameter) parameter;
		ParticleEffectDescriptor<ParticleEffectList> descriptor = null;
		synchronized (effectsByName) {
			int i = 0;
			while (effectsByName.size > i) {
				final ObjectMap.Entry<String, ParticleEffectDescriptor<ParticleEffectList>> entry
						= effectsByName.get(i);
				if (entry.key.equals(fileName)) {
					descriptor = entry.value;
					// Removing the entry means each record from getDependencies serves one
					// loadSync. If no entry matches, descriptor stays null, so getDependencies
					// must have recorded this name first.
					effectsByName.removeIndex(i);
					break;
				}
				i++;
			}
		}
		final ObjectArray.ArrayIterator<ParticleEffectData> iter2 = descriptor.resource.effects.iterator();
		while (iter2.hasNext()) {
			final ParticleEffectData ped = iter2.next();
			final ObjectArray.ArrayIterator<ScanRenderer> overlay = ped.influencers.iterator();
			while (overlay.hasNext()) {
				overlay.next();
			}
		}
		if (param != null) {
			final ObjectArray.ArrayIterator<ParticleEffectData> iter = descriptor.resource.effects.iterator();
			if (iter.hasNext()) {
				iter.next();
			}
		}
		return descriptor.resource;
	}
}
