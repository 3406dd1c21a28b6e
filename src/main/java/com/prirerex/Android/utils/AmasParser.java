/*
 * Reads a permission JSON response as a token stream and turns it into MasterAccount objects, each
 * with its permissions and PreflightPublication list. parsePermissionResponse sets up the Jackson
 * parser and hands it to nested helpers. Each helper starts on an opening token and consumes
 * tokens up to and including the matching close, so its caller resumes right after the value.
 * Unknown fields are skipped whole, and entries missing an id or title are dropped.
 */
package com.prirerex.Android.utils;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.model.preflight.MasterAccount;
import com.prirerex.Android.model.preflight.PreflightPublication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Singleton to parse permission json data
 * 
 */
@Singleton
public class AmasParser {

	@Inject
	JsonFactory _jsonFactory;

	@Inject
	EntityFactory _entityFactory;

	@Inject
	public AmasParser() {

	}

	/**
	 * Parse permission response
	 * 
	 * @throws IOException
	 */
	public ArrayList<MasterAccount> parsePermissionResponse(InputStream response) throws IOException {
		JsonParser jp = null;
		try {
			jp = _jsonFactory.createParser(response);
			// Moves onto the root START_OBJECT, so the helper's first nextToken lands on the first
			// field name.
			jp.nextToken();
			ArrayList<MasterAccount> list = _parsePermissionResponse(jp);
			jp.close();
			return list;
		} 
		catch (JsonParseException e) {
			// JsonParseException is itself an IOException. Rewrapping it gives callers a plain
			// IOException whose message carries the parse error text, while other I/O errors pass
			// through unwrapped.
			DpsLog.d(DpsLogCategory.PARSING, e);
			throw new IOException("Json parsing error : " + e.getMessage());
		} 
		finally {
			if (jp != null) {
				try {
					jp.close();
				} 
				catch (IOException e) {
					// NOP
				}
			}
		}
	}

	private ArrayList<MasterAccount> _parsePermissionResponse(JsonParser jp) throws IOException {
		ArrayList<MasterAccount> list = new ArrayList<MasterAccount>();
		jp.nextToken(); // ---> masters
		// Only the first field of the root object is checked, and if it is not "masters" the
		// result is an empty list. Example:
		// {"masters":[{"id":"a","title":"T","permissions":["p"]}]} yields one MasterAccount with
		// id a, title T, permissions [p] and null publications.
		if ("masters".equals(jp.getText())) {
			jp.nextToken(); // ---> [
			// Each pass reads the START_OBJECT of one account, and the inner loop then consumes
			// that account's fields up to END_OBJECT.
			while (jp.nextToken() != JsonToken.END_ARRAY) {
				String id = null;
				String title = null;
				ArrayList<PreflightPublication> publications = null;
				ArrayList<String> permissions = null;
				while (jp.nextToken() != JsonToken.END_OBJECT) {
					JsonToken token2 = jp.getCurrentToken();
					if (token2 == JsonToken.FIELD_NAME) {
						String fieldName = jp.getCurrentName();
						// Advances to the field's value so the branches below can read or skip it.
						// skipChildren passes over a nested array or object and leaves a scalar in
						// place.
						jp.nextToken();
						if ("id".equals(fieldName)) {
							id = jp.getText();
						}
						else if ("title".equals(fieldName)) {
							title = jp.getText();
						}
						else if ("permissions".equals(fieldName)) {
							permissions = _parsePermissions(jp);
						}
						else if ("publications".equals(fieldName)) {
							publications = _parsePublications(jp);
						}
						else {
							jp.skipChildren();
						}
					}
					else if (token2 == JsonToken.START_ARRAY) {
						jp.skipChildren();
					}
					else if (token2 == JsonToken.START_OBJECT) {
						jp.skipChildren();
					}
				}
				// permissions and publications may still be null here when those fields were
				// absent.
				if (id != null && title != null) {
					list.add(_entityFactory.createMasterAccount(id, title, permissions, publications));
				}
			}
		}
		return list;
	}

	private ArrayList<PreflightPublication> _parsePublications(JsonParser jp) throws IOException {
		ArrayList<PreflightPublication> list = new ArrayList<PreflightPublication>();
		while (jp.nextToken() != JsonToken.END_ARRAY) {
			String id = null;
			String title = null;
			String name = null;
			ArrayList<String> permissions = null;
			Map<String, String> links = null;
			while (jp.nextToken() != JsonToken.END_OBJECT) {
				JsonToken token = jp.getCurrentToken();
				if (token == JsonToken.FIELD_NAME) {
					String fieldName = jp.getCurrentName();
					jp.nextToken();
					if ("id".equals(fieldName)) {
						id = jp.getText();
					}
					else if ("title".equals(fieldName)) {
						title = jp.getText();
					}
					else if ("name".equals(fieldName)) {
						name = jp.getText();
					}
					else if ("permissions".equals(fieldName)) {
						permissions = _parsePermissions(jp);
					}
					else if ("_links".equals(fieldName)) {
						links = _parseLinks(jp);
					}
					else {
						jp.skipChildren();
					}
				}
				else if (token == JsonToken.START_ARRAY) {
					jp.skipChildren();
				}
				else if (token == JsonToken.START_OBJECT) {
					jp.skipChildren();
				}
			}
			if (id != null && title != null) {
				// Example: "_links":{"producer":{"href":"u"}} gives producer u, and with no _links
				// or no producer entry the producer is null.
				String producer = links != null ? links.get("producer") : null;
				list.add(_entityFactory.createPreflightPublication(id, title, name, producer, permissions));
			}
		}
		return list;
	}

	private Map<String, String> _parseLinks(JsonParser jp) throws IOException {
		Map<String, String> links = new HashMap<>();
		while (jp.nextToken() != JsonToken.END_OBJECT) {

			String key = jp.getCurrentName();
			String value = null;

			// Steps onto the START_OBJECT of this link entry, and the inner loop reads its fields
			// until the matching END_OBJECT.
			jp.nextToken();
			while (jp.nextToken() != JsonToken.END_OBJECT) {
				String fieldName = jp.getCurrentName();
				jp.nextToken();
				if ("href".equals(fieldName)) {
					value = jp.getText();
				}
				else {
					jp.skipChildren();
				}
			}
			// Entries without an href field are left out of the map.
			if (value != null) {
				links.put(key, value);
			}
		}

		return links;
	}

	private ArrayList<String> _parsePermissions(JsonParser jp) throws IOException {
		ArrayList<String> list = new ArrayList<String>();
		while (jp.nextToken() != JsonToken.END_ARRAY) {
			JsonToken token = jp.getCurrentToken();
			// Only string elements are kept, and numbers, booleans and nulls are passed over. For
			// example, ["read",1,"write"] gives [read, write].
			if (token == JsonToken.VALUE_STRING) {
				list.add(jp.getValueAsString());
			}
		}
		return list;
	}

}
