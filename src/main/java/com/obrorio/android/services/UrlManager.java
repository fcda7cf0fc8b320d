package com.obrorio.android.services;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class UrlManager
{
	public static class Url
	{
		/**
		 * UTF-8 URL encoding, as every value of an SDK request is sent.
		 */
		public static String getEncodedString(String value)
		{
			return URLEncoder.encode(value, StandardCharsets.UTF_8);
		}
	}
}
