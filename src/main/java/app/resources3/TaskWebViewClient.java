/*
 * Web view client for a task screen that logs page starts, page finishes and load errors. Every
 * resource request is routed through TaskActivity.resolveLocalResource, together with the default
 * response.
 */
package app.resources3;

import app.logging.FileLogger;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.services.logging.LogSeverity;

import com.renvaro.selfservice.TaskActivity;

public class TaskWebViewClient extends WebViewClient
{
	public final TaskActivity activity;

	public TaskWebViewClient(TaskActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		FileLogger.log(null, LogSeverity.Trace, String.format("Page loaded: %1$s", url), null);

		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		// Unlike onPageFinished, this does not call the superclass method.
		FileLogger.log(null, LogSeverity.Trace, String.format("Page loading: %1$s", url), null);
	}

	/**
	 * The older URL-string overload serves platforms that still call it. Both overloads hand the
	 * same work to resolveLocalResource.
	 */
	@Override
	@SuppressWarnings("Deprecated")
	public WebResourceResponse shouldInterceptRequest(WebView view, String url)
	{
		return TaskActivity.resolveLocalResource(this.activity, view, url, super.shouldInterceptRequest(view, url));
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
	{
		return TaskActivity.resolveLocalResource(this.activity, view, request.getUrl().toString(), super.shouldInterceptRequest(view, request));
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		// The error code and description are logged at warning level; the failing URL is not
		// included.
		FileLogger.log(null, LogSeverity.Warning, String.format("JavaScript Error (%1$d)\n%2$s", errorCode, description), null);
	}
}
