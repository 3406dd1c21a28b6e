/*
 * Configures Glide with the default decode format and a disk cache directory. It registers loaders
 * so that plain GlideUrl models go through DpsOkHttpUrlLoader and DpsGlideUrl models go through
 * DpsContentElementLoader.
 */
package com.prirerex.Android.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.prirerex.Android.MainApplication;

import java.io.File;
import java.io.InputStream;

/**
 * A Glide module to register DPS components.
 */
public class DpsGlideModule implements GlideModule
{
	@Override
	public void applyOptions(Context context, GlideBuilder builder)
	{
		builder.setDecodeFormat(DecodeFormat.DEFAULT);
		builder.setDiskCache(new DiskCache.Factory() {
			@Override
			public DiskCache build() {
				File cacheDir = MainApplication.getAppContext().getExternalCacheDir();
				// getExternalCacheDir returns null when shared storage is unavailable, so the
				// internal cache directory is used instead.
				if (cacheDir == null)
					cacheDir = MainApplication.getAppContext().getCacheDir();

				File cacheLocation = new File(cacheDir, "DpsDiskCache");
				cacheLocation.mkdirs();
				// The second argument is 1024 * 1024 * 250 = 262,144,000.
				return DpsDiskLruCacheWrapper.get(cacheLocation, 1024 * 1024 * 250);
			}
		});
	}

	@Override
	public void registerComponents(Context context, Glide glide)
	{
		glide.register(GlideUrl.class, InputStream.class, new DpsOkHttpUrlLoader.Factory());
		glide.register(DpsGlideUrl.class, InputStream.class, new DpsContentElementLoader.Factory());
	}

}
