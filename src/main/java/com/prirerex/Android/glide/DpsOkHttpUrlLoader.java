package com.prirerex.Android.glide;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

/**
 * A ModelLoader that makes Glide fetch plain {@link GlideUrl}s through {@link DpsOkHttpFetcher}.
 */
public class DpsOkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream>
{
	@Override
	public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height)
	{
		// Each request gets its own fetcher because a fetcher holds its open response.
		return new DpsOkHttpFetcher(model);
	}

	/**
	 * The factory DpsGlideModule registers for GlideUrl.
	 */
	public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream>
	{
		@Override
		public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories)
		{
			return new DpsOkHttpUrlLoader();
		}

		@Override
		public void teardown()
		{
		}
	}
}
