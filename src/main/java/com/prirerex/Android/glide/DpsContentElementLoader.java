package com.prirerex.Android.glide;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

/**
 * A ModelLoader implementation to enable the use of {@link DpsGlideUrl}s with Glide.
 */
public class DpsContentElementLoader implements ModelLoader<DpsGlideUrl, InputStream>
{
	public DpsContentElementLoader()
	{
	}

	@Override
	public DataFetcher<InputStream> getResourceFetcher(DpsGlideUrl model, int width, int height)
	{
		// Width and height are ignored; each request gets its own fetcher because a fetcher holds
		// its open stream.
		return new DpsContentElementFetcher(model);
	}

	/**
	 * A Factory implementation to enable the use of {@link DpsGlideUrl}s with Glide.
	 */
	public static class Factory implements ModelLoaderFactory<DpsGlideUrl, InputStream>
	{
		@Override
		public ModelLoader<DpsGlideUrl, InputStream> build(Context context, GenericLoaderFactory factories)
		{
			// The loader holds no state, so a new one per build costs nothing and teardown has
			// nothing to release.
			return new DpsContentElementLoader();
		}

		@Override
		public void teardown()
		{
		}
	}
}
