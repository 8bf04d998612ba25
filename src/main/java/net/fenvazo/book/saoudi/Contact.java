package net.fenvazo.book.saoudi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One name known for a number, as the server and the cache give it.
 */
public class Contact {
	public String id;
	public String name;

	/**
	 * Reads the server's answer, a JSON array of objects with "id" and "name"; returns null when
	 * it holds no names or is not such an array.
	 */
	public static List<Contact> ParseToUsersList(String response) {
		try {
			JSONArray array = new JSONArray(response);
			List<Contact> contacts = new ArrayList<Contact>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				Contact contact = new Contact();
				contact.id = item.getString("id");
				contact.name = item.getString("name");
				contacts.add(contact);
			}
			return contacts.isEmpty() ? null : contacts;
		} catch (JSONException e) {
			return null;
		}
	}
}
