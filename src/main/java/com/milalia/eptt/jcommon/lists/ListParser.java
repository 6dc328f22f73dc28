package com.milalia.eptt.jcommon.lists;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.milalia.eptt.core.common.ContactList;
import com.milalia.eptt.core.common.GroupList;
import com.milalia.eptt.core.common.GroupMemberList;
import com.milalia.eptt.core.common.List;
import com.milalia.eptt.core.common.MessageTemplate;
import com.milalia.eptt.core.common.WebserviceFailureResponse;
import com.milalia.eptt.core.common.WebserviceRequest;
import com.milalia.eptt.core.platform.Debug;

import java.lang.reflect.Type;

/**
 * This will take the JSON string and parse it into Java objects.
 * 
 */
public class ListParser {
	private Gson gson;
	private WebserviceFailureResponse.Failure lastFailure = new WebserviceFailureResponse.Failure();
	/**
	 * Holds the list type of the parse or pack in progress and is read by the adapters. It is set
	 * before each gson call and reset to -1 afterwards, so one instance handles one operation at a
	 * time.
	 */
	private int curType;

	private class ListAdapter implements JsonDeserializer<List>, JsonSerializer<List>, InstanceCreator<List> {
		public JsonElement serialize(List src, Type typeOfSrc, JsonSerializationContext context) {
			// Serializing by the runtime class uses the subclass's own adapter. This writes the
			// subclass fields and does not re-enter this adapter.
			return context.serialize(src, src.getClass());
		}

		public List deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			List list = null;
			String className = null;
			JsonObject jobj = json.getAsJsonObject();
			// The concrete List class is picked from the JSON "type" field. Types other than 0, 1
			// and 3 are logged and give a null list, not an exception.
			int type = jobj.get("type").getAsInt();
			switch (type) {
			case 0:
				className = "ContactList";
				break;
			case 1:
				className = "GroupList";
				break;
			case 3:
				className = "GroupMemberList";
				break;
			default:
				Debug.debug0(2, "LIP: Fail List deserialize: " + type);
				break;
			}
			Debug.debug0(2, "LIP: List deserialize: " + typeOfT + ": " + type + ": " + className);
			try {
				if (className != null) list = (List)context.deserialize(jobj, Class.forName("com.milalia.eptt.core.common." + className));
			} catch (ClassNotFoundException e) {
				Debug.debug0(2, "LIP: Fail List deserialize: " + type + ": " + e);
				throw new JsonParseException("LIP: Fail List deserialize: " + type + ": " + e, e);
			}
			return list;
		}

		public List createInstance(Type type) {
			List list = null;
			Debug.debug0(8, "LIP: List createInstance: " + type);
			// Gson calls this without the JSON in hand, so the concrete class comes from curType.
			// Any value other than 0, 1 or 3 yields null.
			switch (curType) {
			case 0:
				list = new ContactList();
				break;
			case 1:
				list = new GroupList();
				break;
			case 3:
				list = new GroupMemberList();
				break;
			default:
				Debug.debug0(2, "LIP: Fail List createInstance: " + type + ": " + curType);
				break;
			}
			return list;
		}
	}

	private class ListEntryAdapter implements JsonDeserializer<List.Entry>, JsonSerializer<List.Entry>, InstanceCreator<List.Entry> {
		public JsonElement serialize(List.Entry src, Type typeOfSrc, JsonSerializationContext context) {
			return context.serialize(src, src.getClass());
		}

		public List.Entry deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			List.Entry entry = null;
			String className = null;
			JsonObject jobj = null;
			if (json != null) jobj = json.getAsJsonObject();
			// An entry carries no type of its own. Its class is the "$Entry" nested class of the
			// list chosen by curType, using the JVM binary name for nested classes.
			switch (curType) {
			case 0:
				className = "ContactList";
				break;
			case 1:
				className = "GroupList";
				break;
			case 3:
				className = "GroupMemberList";
				break;
			default:
				Debug.debug0(2, "LIP: Fail Entry deserialize: " + curType);
				break;
			}
				
			try {
				if (className != null && jobj != null) entry = (List.Entry)context.deserialize(jobj, Class.forName("com.milalia.eptt.core.common." + className + "$Entry"));
			} catch (ClassNotFoundException e) {
				Debug.debug0(2, "LIP: Fail Entry deserialize: " + curType + ": " + e);
				throw new JsonParseException("LIP: Fail Entry deserialize: " + curType + ": " + e, e);
			}
			return entry;
		}

		public List.Entry createInstance(Type type) {
			List.Entry entry = null;
			Debug.debug0(8, "LIP: Entry createInstance: " + type);
			switch (curType) {
			case 0:
				entry = new ContactList.Entry();
				break;
			case 1:
				entry = new GroupList.Entry();
				break;
			case 3:
				entry = new GroupMemberList.Entry();
				break;
			default:
				Debug.debug0(2, "LIP: Fail Entry createInstance: " + type + ": " + curType);
				break;
			}
			return entry;
		}
	}

	private class MessageTemplateVariableAdapter implements JsonDeserializer<MessageTemplate.Variable>, JsonSerializer<MessageTemplate.Variable>, InstanceCreator<MessageTemplate.Variable> {
		public JsonElement serialize(MessageTemplate.Variable src, Type typeOfSrc, JsonSerializationContext context) {
			return context.serialize(src, src.getClass());
		}

		public MessageTemplate.Variable deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			MessageTemplate.Variable mtv = null;
			String className = null;
			JsonObject jobj = null;
			if (json != null) jobj = json.getAsJsonObject();
			int vartype = -1;
			if (jobj != null) vartype = jobj.get("type").getAsInt();
			switch (vartype) {
			case 0:
				className = "MessageTemplate.StringVariable";
				break;
			case 1:
				className = "MessageTemplate.IntegerVariable";
				break;
			case 2:   
				className = "MessageTemplate.DecimalVariable"; 
				break;
			case 3:
				className = "MessageTemplate.EnumerationVariable";
				break;
			case 4:      
				className = "MessageTemplate.DateVariable";
				break;
			case 5:      
				className = "MessageTemplate.TimeVariable";
				break;
			default:
				Debug.debug0(2, "LIP: Fail Entry deserialize: " + vartype + ", " + curType);
				break;
			}				
			try {
				if (className != null && jobj != null) mtv = (MessageTemplate.Variable)context.deserialize(jobj, Class.forName("com.milalia.eptt.core.common." + className));
			} catch (ClassNotFoundException e) {
				Debug.debug0(2, "LIP: MTV: Fail Entry deserialize: " + curType + ": " + e);
				throw new JsonParseException("LIP: MTV: Fail Entry deserialize: " + curType + ": " + e, e);
			}
			Debug.debug0(8, "LIP: MTV: deserialize result: " + mtv);
			return mtv;
		}

		public MessageTemplate.Variable createInstance(Type type) {
			Debug.debug0(8, "LIP: MTV: Entry createInstance: " + type);
			return new MessageTemplate.StringVariable();
		}
	}

	// Top level JSON structures
	public class ListContactsResponse {
		public WebserviceRequest.Authenticator auth;
		public WebserviceFailureResponse.Failure failure;
		public ContactList success;

		public ListContactsResponse() { }
		public ListContactsResponse(List contacts) {
			// If the type does not match, success stays null and the object serializes with no
			// list.
			if (contacts == null || contacts.type != 0) return;
			this.success = (ContactList)contacts;
		}
	}

	public class ListGroupsResponse {
		public WebserviceRequest.Authenticator auth;
		public WebserviceFailureResponse.Failure failure;
		public GroupList success;

		public ListGroupsResponse() { }
		public ListGroupsResponse(List groups) {
			if (groups == null || groups.type != 1) return;
			this.success = (GroupList)groups;
		}
	}

	public class ListGroupMembersResponse {
		public WebserviceRequest.Authenticator auth;
		public WebserviceFailureResponse.Failure failure;
		public GroupMemberList success;

		public ListGroupMembersResponse() { }
		public ListGroupMembersResponse(List members) {
			if (members == null || members.type != 3) return;
			this.success = (GroupMemberList)members;
		}
	}

	/**
	 * Constructor
	 */
	public ListParser() {
		// Only the List and List.Entry adapters are registered with this Gson instance.
		gson = new GsonBuilder().
				registerTypeAdapter(List.class, new ListAdapter()).
				registerTypeAdapter(List.Entry.class, new ListEntryAdapter()).
				create();
	}

	/**
	 * Take the given JSON String and translate it into the structured
	 * biped lists objects. A null jsonResult is legal and will result in null
	 * return as well.
	 * 
	 * @param jsonResult the String result from web service
	 * @param listType the type of list (0 = contacts, 1 = groups, 3 = group members)
	 * @return Return the List object specific for that list type if there is no errors/fails/etc
	 */
	public List parseListResponse(String jsonResult, int listType) {
		List list = null;
		lastFailure.reset();
		this.curType = listType;
		Debug.debug0(8, "LIP: parseListWebResponse: " + listType + ": " + jsonResult);
		if (jsonResult != null) {
			// Failure detection runs first. A "failure" member, or input that parses to nothing
			// (for example an empty string), returns null with that failure recorded. Malformed
			// JSON is only logged there and then goes on to the type-specific parse.
			WebserviceFailureResponse.Failure f = parseFailureResponse(jsonResult);
			if (f != null) {
				Debug.debug0(2, "LIP: Fail parseListWebResponse: " + listType + ": " + f.code + ", " + f.details + ": " + jsonResult);
				// This replaces the held Failure object, so an earlier getLastError() result no
				// longer reflects later calls.
				lastFailure = f;
				this.curType = -1;
				return null;
			}
			switch (listType) {
			case 0:
				list = parseListContactsResponse(jsonResult);
				break;
			case 1:
				list = parseListGroupsResponse(jsonResult);
				break;
			case 3:
				list = parseListGroupMembersResponse(jsonResult);
				break;
			default:
				// An unknown list type records code 32767 and returns null.
				lastFailure.set(32767, null);
				break;
			}
		} else {
			// Null input is reported the same way as an unknown type, with code 32767.
			lastFailure.set(32767, null);
		}
		this.curType = -1;
		return list;
	}

	/**
	 * Take the given JSON String representing the List file content and translate it into the structured
	 * biped lists objects.
	 * This largely the same as parseListResponse() with a few minor differences.
	 * 
	 * @param jsonResult the List raw file content
	 * @param listType the type of list (0 = contacts, 1 = groups, 3 = group members)
	 * @return A null jsonResult is legal and will result in null return as well.  Return the List object specific
	 * for that list type if there is no errors/fails/etc
	 */
	public List parseListFile(String jsonResult, int listType) {
		List list = null;
		lastFailure.reset();
		this.curType = listType;
		Debug.debug0(8, "LIP: parseListFile: " + listType + ": " + jsonResult);
		if (jsonResult != null) {
			WebserviceFailureResponse.Failure f = parseFailureResponse(jsonResult);
			if (f != null) {
				Debug.debug0(2, "LIP: Fail parseListFile: " + listType + ": " + f.code + ", " + f.details + ": " + jsonResult);
				lastFailure = f;
				this.curType = -1;
				return null;
			}
			try {
				switch (listType) {
				case 0:
				case 1:
				case 3:
					// File content has no auth/failure/success wrapper. The whole document is a
					// List, and ListAdapter chooses its class from "type".
					list = gson.fromJson(jsonResult, List.class);
					break;
				default:
					lastFailure.set(32767, null);
					break;
				}
			} catch (JsonSyntaxException jse) {
				Debug.exception(jse);
				lastFailure.set(32767, null);
			}
		} else {
			lastFailure.set(32767, null);
		}
		this.curType = -1;
		return list;
	}

	/**
	 * Take the given list and pack it into a JSON String representing the List file content.
	 * 
	 * @param list the list object
	 * @return the packed List
	 */
	public String packListFile(List list) {
		String jsonResult = null;
		lastFailure.reset();
		if (list != null) {
			// curType follows the list's own type while packing. Only 0, 1 and 3 are packed;
			// anything else records 32767 and returns null.
			switch (curType = list.type) {
			case 0:
				jsonResult = gson.toJson((ContactList)list);
				break;
			case 1:
				jsonResult = gson.toJson((GroupList)list);
				break;
			case 3:
				jsonResult = gson.toJson((GroupMemberList)list);
				break;
			default:
				lastFailure.set(32767, null);
				break;
			}
		} else {
			lastFailure.set(32767, null);
		}
		curType = -1;
		Debug.debug1(8, "LIP: packListFile: ", jsonResult);
		return jsonResult;
	}

	/**
	 * Takes a WebserviceRequest and converts it to a JSON String.
	 * 
	 * @param request the WebserviceRequest object
	 * @return JSON formatted String that can be sent to the web service
	 */
	public String packWebserviceRequest(WebserviceRequest request) {
		String jsonResult = null;
		lastFailure.reset();
		if (request != null) {
			jsonResult = gson.toJson(request);
		} else {
			lastFailure.set(32767, null);
		}
		return jsonResult;
	}

	/* return the last error */
	public WebserviceFailureResponse.Failure getLastError() { return lastFailure; }

	/**
	 * Parse the JSON String of a canonical web service error.  Error resulting in
	 * unable to parse it are merely logged.
	 * 
	 * @param jsonResult the JSON String result from the web service
	 * @return Returns the Failure object with code/details filled in if was a valid error/fail.
	 *  Return null if no errors/failures in the response.
	 */
	private WebserviceFailureResponse.Failure parseFailureResponse(String jsonResult) {
		WebserviceFailureResponse response = null;
		WebserviceFailureResponse.Failure result = null;
		try {
			if (jsonResult != null) {
				// A response with no failure member returns null here, and the caller treats that
				// as success.
				response = gson.fromJson(jsonResult, WebserviceFailureResponse.class);
				if (response != null && response.failure != null) {
					result = response.failure;
				} else if (response == null) {
					result = new WebserviceFailureResponse.Failure();  // nothing could be parsed
					result.code = 32767;
				}
			}
		} catch (JsonSyntaxException jse) {
			Debug.exception(jse);
		}
		return result;
	}

	private ContactList parseListContactsResponse(String jsonResult) {
		ListContactsResponse response = null;
		ContactList contactList = null;
		try {
			if (jsonResult != null) {
				response = gson.fromJson(jsonResult, ListContactsResponse.class);
				if (response != null && response.success != null) {
					contactList = response.success;
				}
			}
		} catch (JsonSyntaxException jse) {
			Debug.exception(jse);
			lastFailure.set(32767, null);
		}
		return contactList;
	}

	private GroupList parseListGroupsResponse(String jsonResult) {
		ListGroupsResponse response = null;
		GroupList groupList = null;
		try {
			if (jsonResult != null) {
				response = gson.fromJson(jsonResult, ListGroupsResponse.class);
				if (response != null && response.success != null) {
					groupList = response.success;
					// Group types are refreshed only on the web service path, not in
					// parseListFile.
					groupList.updateGroupTypes();
				}
			}
		} catch (JsonSyntaxException jse) {
			Debug.exception(jse);
			lastFailure.set(32767, null);
		}
		return groupList;
	}

	private GroupMemberList parseListGroupMembersResponse(String jsonResult) {
		ListGroupMembersResponse response = null;
		GroupMemberList groupMemberList = null;
		try {
			if (jsonResult != null) {
				response = gson.fromJson(jsonResult, ListGroupMembersResponse.class);
				if (response != null && response.success != null) {
					groupMemberList = response.success;
				}
			}
		} catch (JsonSyntaxException jse) {
			Debug.exception(jse);
			lastFailure.set(32767, null);
		}
		return groupMemberList;
	}

}
