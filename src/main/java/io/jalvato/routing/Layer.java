/*
 * Matches a URI against one route pattern, segment by segment on slashes, ignoring case and one
 * trailing slash.
 */
package io.jalvato.routing;

import android.annotation.SuppressLint;
import android.os.Bundle;

@SuppressLint("DefaultLocale")
@SuppressWarnings("rawtypes")
class Layer {

	public String[] splitedPathes;
	public Object handler;

	public Layer(String path, Object handler) {
		if (path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		splitedPathes = path.toLowerCase().split("/");
		this.handler = handler;
	}

	public Object match(String uri, Bundle params) {
		if (uri.endsWith("/"))
			uri = uri.substring(0, uri.length() - 1);

		Bundle data = new Bundle();

		String[] splitedUri = uri.toLowerCase().split("/");
		if (splitedUri.length != splitedPathes.length)
			return null;

		int index = 0;
		for (String path : splitedPathes) {
			String uriPart = splitedUri[index++];

			// A {{name}} segment captures the URI part. For example, pattern app/{{id}} with uri
			// App/AB7 stores id=ab7, lowercased like the rest.
			if (path.startsWith("{{") && path.endsWith("}}")) {
				data.putString(path.substring(2, path.length() - 2), uriPart);
				continue;
			}

			// Segment counts are already equal here, so * accepts whatever segments remain without
			// checking them.
			if (path.equals("*"))
				break;

			if (!path.equals(uriPart)) {
				return null;
			}
		}

		// Captures reach params only on a full match, so a failed match leaves params unchanged.
		params.putAll(data);
		return handler;
	}
}
