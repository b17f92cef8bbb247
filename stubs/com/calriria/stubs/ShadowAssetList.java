package com.calriria.stubs;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Part of the host: Robolectric's AssetManager.list returns the files of every subfolder
 * ("Welcome/skins.xml" for "skins"), where a device returns the folder's own entries ("Welcome").
 * This lists them as a device does.
 */
@Implements(value = AssetManager.class, isInAndroidSdk = false)
public class ShadowAssetList extends ShadowArscAssetManager14 {

	@Implementation
	protected static String[] nativeList(long ptr, String path) throws IOException {
		String[] all = ShadowArscAssetManager10.nativeList(ptr, path);
		if (all == null) return null;
		Set<String> entries = new LinkedHashSet<>();
		for (String name : all) entries.add(name.split("/")[0]);
		return entries.toArray(new String[0]);
	}
}
