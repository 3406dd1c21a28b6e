/*
 * Operation that re-downloads an article's product ids and applies them to the article. doWork
 * builds a delivery URL from the article's product ids href, sends it through the entitlement
 * helper as a metadata request, and checks both the HTTP status and the content type. A bad
 * response is reported through the logging service and ends the work with an IOException, leaving
 * the article untouched. A good response is parsed into a fresh ArticleDescriptor and applied with
 * updateWith. The response body is closed in the finally block on both paths.
 */
package com.prirerex.Android.operation.download;

import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.entitlement.EntitlementHelper;
import com.prirerex.Android.logging.LoggingService;
import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.vo.ArticleDescriptor;
import com.prirerex.Android.operation.Operation;
import com.prirerex.Android.operation.OperationProgress;
import com.prirerex.Android.operation.VersionedEntityMimeTypes;
import com.prirerex.Android.utils.EntityDeliveryServiceParser;
import com.prirerex.Android.utils.HttpUtils;

import java.io.IOException;

import javax.inject.Inject;

import okhttp3.ResponseBody;

public class RefreshProductIdsOperation extends Operation<OperationProgress>
{
	/**
	 * These fields are filled by the inject adapter after construction, so they are still null
	 * inside the constructor.
	 */
	@Inject
	SettingsService _settingsService;
	
	@Inject
	HttpUtils _httpUtils;
	
	@Inject
	LoggingService _loggingService;
	
	@Inject
	EntityDeliveryServiceParser _entityParser;
	
	@Inject
	EntitlementHelper _entitlementHelper;
	
	private final Article _article;
	
	public RefreshProductIdsOperation(Article article)
	{
		super(true);
		
		_article = article;
	}
	
	@Override
	protected void doWork() throws Throwable
	{
		// Falls back to the id when the article has no name.
		DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh ProductIds: %s", _article.getName() != null ? _article.getName() : _article.getId());

		// get the document that describes the product ids
		String url = _settingsService.createDeliveryUrl(_article.getProductIdsHref());
		
		EntitlementHelper.TokenResponse tokenResponse = _entitlementHelper.performMetadataHttpRequest(url, _article.getPublication().getCurrent(), VersionedEntityMimeTypes.PRODUCT_IDS);
		
		ResponseBody body = tokenResponse.response.body();
		try
		{
			if (!tokenResponse.response.isSuccessful() || _httpUtils.isContentTypeValid(tokenResponse.response, VersionedEntityMimeTypes.PRODUCT_IDS) == false)
			{
				// The status as text, so 404 becomes "404", since the payload field holds a
				// string.
				String responseCode = Integer.toString(tokenResponse.response.code());

				DpsLog.e(DpsLogCategory.DELIVERY, "Invalid product ids response" + tokenResponse.response.code());
				
				LoggingService.ClientEventPayload clientEventPayload = new LoggingService.ClientEventPayload();
				clientEventPayload.httpStatusCode = responseCode;
				clientEventPayload.message = "Invalid product ids response";

				// use logging service to report error
				_loggingService.createLogBuilder()
					.setEntityId(_article.getId())
					.setClientEvent(LoggingService.ClientEvent.ArticleUpdateError)
					.setClientEventErrorType(LoggingService.ClientEventErrorType.unexpectedResponse)
					.setPayload(clientEventPayload)
					.send();
				
				// The error body text becomes the exception message; throwing here skips
				// updateWith, so the article keeps its current product ids.
				throw new IOException(body.string());
			}
			
			// the response is valid, so parse the product ids
			ArticleDescriptor articleDescriptor = new ArticleDescriptor();
			// Only productIds is filled in; the other descriptor fields keep their defaults.
			articleDescriptor.productIds = _entityParser.parseProductIds(body.byteStream());
			
			// apply the changes
			_article.updateWith(_key, this, articleDescriptor, false);
		}
		finally
		{
			// close the body if not null
			if (body != null)
			{
				body.close();
			}
		}

		DpsLog.i(DpsLogCategory.PERFORMANCE, "Refresh ProductIds Done: %s", _article.getName() != null ? _article.getName() : _article.getId());
	}
}
