package com.milalia.eptt.android.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.milalia.eptt.core.common.Message;
import com.milalia.eptt.core.common.MessageMetaData;
import com.milalia.eptt.core.common.MessageStatusMetaData;
import com.milalia.eptt.jcommon.Debugger;

import java.util.Date;

public class MessageDatabase {
	
    private static final String TAG = "MDB";

    private static final String DATABASE_NAME = "messages.db";
    private static final int DATABASE_VERSION = 2;
    private static final String MESSAGE_TABLE_NAME = "messages";
    private static final String METADATA_TABLE_NAME = "metadata";
    private MessagesHelper helper;
    private String username;
	private int sort = 1;	// descending
   private int newMessageCount = 0;
   private Listener listener = null;
	
   public interface Listener {
      public void newMessage(int newMessageCount, int unopenedCount, int totalCount);
   }
   
	public MessageDatabase(Context context) {
		helper = new MessagesHelper(context);
	}
	
	public void registerListener(Listener listener) {
	   this.listener = listener;
	}
	
	@Override
	public void finalize() throws Throwable {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db != null) {
			db.close();
		}
		super.finalize();
	}
	
	public void setUsername(String name) {
	   username = name;
	}
	
	public void setSortOrder(int order) {
		sort = order;
	}
	
	public int getNewMessageCount() {
	   return newMessageCount;
	}
	
	public void resetNewMessageCount() {
	   newMessageCount = 0;
	}
	
	public boolean addMetaDataToDatabase(MessageMetaData[] metaData) {
		
		if (metaData == null) {
			Debugger.w(TAG, "Ignore addMetaDataToDatabase null");
			return false;
		}
		
		String midList = "";
		int count = 0;
		for (int i = 0; i < metaData.length; i++) {
			
			if (metaData[i] != null && !isRttOrEmergencyMessage(metaData[i])) {
				if (count > 0) {
					midList += ",";
				}
				midList += Integer.toString(metaData[i].mid);
				count++;
			}
		}
		
		String query = BaseColumns._ID + " IN (" + midList + ")";
		
		SQLiteDatabase db = helper.getReadableDatabase();
		// check if message metadata is already in database
		Cursor cursor = db.query(METADATA_TABLE_NAME, new String[] { BaseColumns._ID }, query, null, null, null, null, null);
		
		int[] midsInDb = null;
	    int added = 0;
		try {
			if (cursor != null && cursor.getCount() > 0) {
				int mids = cursor.getCount();
				midsInDb = new int[mids];
				for (int i = 0; i < mids; i++) {
					cursor.moveToNext();
					midsInDb[i] = cursor.getInt(0);
				}
			}
		} catch (Exception e) {
			Debugger.i(TAG, "Fail addMetaDataToDatabase: " + e);
		} finally {
			cursor.close();
		}
			
		boolean result = true;
		for (int i = 0; i < metaData.length; i++) {
			if (metaData[i] != null && !isRttOrEmergencyMessage(metaData[i])) {
				boolean exists = false;
				for (int j = 0; !exists && midsInDb != null && j < midsInDb.length; j++) {
					if (metaData[i].mid == midsInDb[j]) {
						Debugger.i(TAG, "message meta data " + metaData[i].mid + " already in DB");
						exists = true;
						result = false;
					}
				}
				if (!exists) {
					// add message meta data to database
	            addMetadataToDatabase(metaData[i]);
	            if (metaData[i].status == 0) {
	               // unopened message, increment new message count
	               added ++;
	            }
				}
			}
		}
		
      if (added > 0) {
         newMessageCount += added;
         if (listener != null) {
            listener.newMessage(newMessageCount, getUnopenedMessageCount(), getMessageCount());
         }
      }
		return result;
	}
	
	private void addMetadataToDatabase(MessageMetaData metaData) {
		long timestamp = metaData.timestamp.getTime();
		Debugger.i(TAG, "add mid " + metaData.mid + " to metadata in db, ts=" + timestamp + ",r=" + metaData.received);
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(BaseColumns._ID, metaData.mid);
		values.put("msgfrom", metaData.from);
		if (metaData.group != null) {
			values.put("msggroup", metaData.group);
		}
		values.put("timestamp", timestamp);
		values.put("type", metaData.type);
		values.put("status", metaData.status);
		if (metaData.summary != null) {
			values.put("summary", metaData.summary.replaceAll("\\p{C}", ""));
		}
		if (metaData.receiverContacts != null) {
			String receivers = "";
			for (int i = 0; i < metaData.receiverContacts.length; i++) {
				if (i>0) {
					receivers += ",";
				}
				receivers += metaData.receiverContacts[i];
			}
			values.put("tocontacts", receivers);
		}
		values.put("total", metaData.total);
		values.put("received", metaData.received);
		values.put("opened", metaData.opened);
		
		db.insert(METADATA_TABLE_NAME, null, values);
	}
	
	public void addMessageToDatabase(Message message) {
		Debugger.i(TAG, "add mid " + message.mid + " to messages in db");
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(BaseColumns._ID, message.mid);
		values.put("sender", message.sender);
		if (message.receiverGroup != null) {
			values.put("receiverGroup", message.receiverGroup);
		}
		if (message.receiverContacts != null) {
			String receivers = "";
			for (int i = 0; i < message.receiverContacts.length; i++) {
				if (i>0) {
					receivers += ",";
				}
				receivers += message.receiverContacts[i];
			}
			values.put("receiverContacts", receivers);
		}
		values.put("timestamp", message.timestamp.getTime());
		values.put("type", message.type);
		if (message.message != null) {
			values.put("message", message.message);
		}
		if (message.imageMessage != null) {
			values.put("image", message.imageMessage);
		}
		
		db.insert(MESSAGE_TABLE_NAME, null, values);
	}
	
	public boolean updateMessageStatusMetaDataInDatabase(MessageStatusMetaData[] statusMetaData) {
	   
		if (statusMetaData == null) {
			Debugger.w(TAG, "Ignore updateMessageStatusMetaDataInDatabase null");
			return false;
		}
		
		String midList = "";
		int count = 0;
		for (int i = 0; i < statusMetaData.length; i++) {
			if (statusMetaData[i] != null) {
				Debugger.i(TAG, "updateMessageStatusMetaDataInDatabase: " + statusMetaData[i]);
				if (count > 0) {
					midList += ",";
				}
				midList += Integer.toString(statusMetaData[i].mid);
				count++;
			}
		}
		
		String query = BaseColumns._ID + " IN (" + midList + ")";
		
		SQLiteDatabase db = helper.getReadableDatabase();
		// check if message metadata is already in database
		Cursor cursor = db.query(METADATA_TABLE_NAME, new String[] { BaseColumns._ID }, query, null, null, null, null, null);
		
		int[] midsInDb = null;
	    
		try {
	        if (cursor != null && cursor.getCount() > 0) {
	            int mids = cursor.getCount();
	            midsInDb = new int[mids];
	            for (int i = 0; i < mids; i++) {
	               cursor.moveToNext();
	               midsInDb[i] = cursor.getInt(0);
	            }
	        }
		} catch (Exception e) {
			Debugger.i(TAG, "Fail updateMessageStatusMetaDataInDatabase: " + e);
		} finally {
			cursor.close();
		}
		
        boolean result = false;
        for (int i = 0; i < statusMetaData.length; i++) {
            if (statusMetaData[i] != null) {
            	boolean exists = false;
            	for (int j = 0; !exists && midsInDb != null && j < midsInDb.length; j++) {
            		if (statusMetaData[i].mid == midsInDb[j]) {
            			exists = true;
            			result = true;
            		}
            	}
            	if (exists) {
	            	// update message meta data
	            	updateMessageStatusMetadataInDatabase(statusMetaData[i]);
            	} else {
	                 Debugger.i(TAG, "message meta data " + statusMetaData[i].mid + " not in DB");
            	}
            }
        }
        
        return result;
	}
	
	private void updateMessageStatusMetadataInDatabase(MessageStatusMetaData metaData) {
		Debugger.i(TAG, "update mid " + metaData.mid + " MessageStatusMetaData in db");
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("total", metaData.total);
		values.put("received", metaData.received);
		values.put("opened", metaData.opened);
		
		db.update(METADATA_TABLE_NAME, values, BaseColumns._ID + "=" + metaData.mid, null);
	}
	
	public int getUnopenedMessageCount() {
		Debugger.i(TAG, "getUnopenedMessageCount");
		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor cursor = db.query(METADATA_TABLE_NAME, new String[] { BaseColumns._ID },
				"status=0", null, null, null, null, null);
		
		int count = 0;
		try {
	        if (cursor != null) {
	        	count = cursor.getCount();
	        }
		} catch (Exception e) {
			Debugger.i(TAG, "Fail getUnopenedMessageCount: " + e);
		} finally {
			cursor.close();
		}
		
		Debugger.i(TAG, "got " + count + " unopened messages");
        return count;
	}
	
	public int getMessageCount() {
		Debugger.i(TAG, "getMessageCount");
		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor cursor = db.query(METADATA_TABLE_NAME, new String[] { BaseColumns._ID },
				null, null, null, null, null, null);
		
		int count = 0;
		try {
	        if (cursor != null) {
	        	count = cursor.getCount();
	        }
		} catch (Exception e) {
			Debugger.i(TAG, "Fail getMessageCount: " + e);
		} finally {
			cursor.close();
		}
		
		Debugger.i(TAG, "got " + count + " total messages");
        return count;
	}
	
   public MessageMetaData getMessageMetaDataByMid(int mid) {
      Debugger.i(TAG, "getMessageMetaData mid=" + mid);
      SQLiteDatabase db = helper.getReadableDatabase();

      Cursor cursor = db.query(METADATA_TABLE_NAME, null, BaseColumns._ID + "=" + mid,
            null, null, null, null, "1");
      
      MessageMetaData message = null;
      try {
         if (cursor != null && cursor.getCount() > 0) {
            message = new MessageMetaData();
            cursor.moveToNext();
            message.mid = cursor.getInt(0);
            message.from = cursor.getString(1);
            message.group = cursor.getString(2);
            long timestamp = cursor.getLong(3);
            message.timestamp = new Date(timestamp);
            message.type = cursor.getInt(4);
            message.status = cursor.getInt(5);
            message.summary = cursor.getString(6);
            String toContacts = cursor.getString(7);
            if (toContacts != null) {
               message.receiverContacts = toContacts.split(",");
            } else {
               message.receiverContacts = null;
            }
            message.total = cursor.getInt(8);
            message.received = cursor.getInt(9);
            message.opened = cursor.getInt(10);
            Debugger.i(TAG, "Got mid " + message.mid);
         }
      } catch (Exception e) {
         Debugger.w(TAG, "Fail getMessageMetaData mid=" + mid + ": " + e);
      } finally {
         cursor.close();
      }
      return message;
   }
   
   public MessageMetaData getMessageMetaData(int pos) {
		Debugger.i(TAG, "getMessageMetaData pos=" + pos);
		SQLiteDatabase db = helper.getReadableDatabase();

		String sortOrder = (sort == 0) ? "timestamp ASC" : "timestamp DESC";
		Cursor cursor = db.query(METADATA_TABLE_NAME, null, null, null,
				null, null, sortOrder, " " + pos + ", 1");
		
		MessageMetaData message = null;
		try {
	        if (cursor != null && cursor.getCount() > 0) {
	            message = new MessageMetaData();
	            cursor.moveToNext();
	            message.mid = cursor.getInt(0);
		        message.from = cursor.getString(1);
		        message.group = cursor.getString(2);
		        long timestamp = cursor.getLong(3);
		        message.timestamp = new Date(timestamp);
		        message.type = cursor.getInt(4);
		        message.status = cursor.getInt(5);
		        message.summary = cursor.getString(6);
		        String toContacts = cursor.getString(7);
		        if (toContacts != null) {
		        	message.receiverContacts = toContacts.split(",");
		        } else {
		        	message.receiverContacts = null;
		        }
		        message.total = cursor.getInt(8);
		        message.received = cursor.getInt(9);
		        message.opened = cursor.getInt(10);
	            Debugger.i(TAG, "Got mid " + message.mid + ", ts=" + timestamp + ", r=" + message.received + " at pos=" + pos);
	        }
		} catch (Exception e) {
			Debugger.i(TAG, "Fail getMessageMetaData: " + e);
		} finally {
			cursor.close();
		}
		return message;
	}
	
	public MessageMetaData[] getMessageMetaData(int pos, int limit) {
		Debugger.i(TAG, "getMessageMetaData pos=" + pos + ", count=" + limit);
		SQLiteDatabase db = helper.getReadableDatabase();

		String sortOrder = (sort == 0) ? "timestamp ASC" : "timestamp DESC";
		Cursor cursor = db.query(METADATA_TABLE_NAME, null, null, null, null,
				null, sortOrder, " " + pos + ", " + limit);
		
		MessageMetaData[] messages = null;
		
		try {
	        if (cursor != null && cursor.getCount() > 0) {
	            int count = cursor.getCount();
	            messages = new MessageMetaData[count];
	            for (int i = 0; i < count; i++) {
	            	cursor.moveToNext();
	            	messages[i] = new MessageMetaData();
	            	messages[i].mid = cursor.getInt(0);
		            messages[i].from = cursor.getString(1);
		            messages[i].group = cursor.getString(2);
		            long timestamp = cursor.getLong(3);
		            messages[i].timestamp = new Date(timestamp);
		            messages[i].type = cursor.getInt(4);
		            messages[i].status = cursor.getInt(5);
		            messages[i].summary = cursor.getString(6);
		            String toContacts = cursor.getString(7);
		            if (toContacts != null) {
		            	messages[i].receiverContacts = toContacts.split(",");
		            } else {
		            	messages[i].receiverContacts = null;
		            }
		            messages[i].total = cursor.getInt(8);
		            messages[i].received = cursor.getInt(9);
		            messages[i].opened = cursor.getInt(10);
	            }
	        }
		} catch (Exception e) {
			Debugger.i(TAG, "Fail getMessageMetaData[]: " + e);
		} finally {
			cursor.close();
		}
		return messages;
	}
	
	// Returns the mids of all messages older than the specified timestamp, or null if there are none
	public int[] getMessageMidsOlderThan(long timestamp) {
		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor cursor = db.query(METADATA_TABLE_NAME, null, null, null, null, null, "timestamp ASC", null);
		
	    int[] mids = null;
		try {
	        if (cursor != null && cursor.getCount() > 0) {
	            int total = cursor.getCount();
	            int[] oldMids = new int[total];
	            int olderMids = 0;
	            for (int i = 0; i < total; i++) {
	               cursor.moveToNext();
	               long messageTimestamp = cursor.getLong(3);
	               if (messageTimestamp < timestamp) {
			            oldMids[i] = cursor.getInt(0);
			            olderMids++;
	               }
	            }
		    
	            if (olderMids > 0) {
	            	mids = new int[olderMids];
	            	System.arraycopy(oldMids,0, mids,0, olderMids);
	            }
	        }
		} catch (Exception e) {
			Debugger.i(TAG, "Fail getMessageMidsOlderThan: " + e);
		} finally {
			cursor.close();
		}
		
		Debugger.i(TAG, "getMessageMidsOlderThan: " + timestamp + ", " + (mids != null ? mids.length : 0));
		return mids;
	}

   public Message getMessage(int mid) {
      Debugger.i(TAG, "getMessage: " + mid);
		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor cursor = db.query(MESSAGE_TABLE_NAME, null, BaseColumns._ID + "=" + mid,
				null, null, null, null, "1");
		
		Message message = null;
		try {
	        if (cursor != null && cursor.getCount() > 0) {
	            cursor.moveToNext();
	            message = new Message();
	            message.mid = cursor.getInt(0);
		        message.sender = cursor.getString(1);
		        message.receiverGroup = cursor.getString(2);
		        String toContacts = cursor.getString(3);
		        if (toContacts != null) {
		        	message.receiverContacts = toContacts.split(",");
		        } else {
		        	message.receiverContacts = null;
		        }
		        message.timestamp = new Date(cursor.getLong(4));
		        message.type = cursor.getInt(5);
		        message.message = cursor.getString(6); 
		        message.imageMessage = cursor.getString(7);
	        }
		} catch (Exception e) {
			Debugger.i(TAG, "Fail getMessage: " + e);
		} finally {
			cursor.close();
		}
		
		if (message == null) {
		   Debugger.i(TAG, "Message not in DB. mid=" + mid);
		}
		
		return message;
	}
	
	// Set the status of a single message
	public void statusMessage(int mid, int status) {
      ContentValues values = new ContentValues();
      values.put("status", status);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.update(METADATA_TABLE_NAME, values, BaseColumns._ID + "=" + mid, null);
		resetNewMessageCount();
		if (listener != null) {
	      listener.newMessage(newMessageCount, getUnopenedMessageCount(), getMessageCount());
		}
	}
	
	public void deleteMessage(int mid) {
		SQLiteDatabase db = helper.getWritableDatabase();

		db.delete(METADATA_TABLE_NAME, BaseColumns._ID + "=" + mid, null);
		db.delete(MESSAGE_TABLE_NAME, BaseColumns._ID + "=" + mid, null);
		resetNewMessageCount();
      if (listener != null) {
         listener.newMessage(newMessageCount, getUnopenedMessageCount(), getMessageCount());
      }
	}
	
	public void markAllAsRead() {
      ContentValues values = new ContentValues();
      values.put("status", 1);
      SQLiteDatabase db = helper.getWritableDatabase();
      db.update(METADATA_TABLE_NAME, values, null, null);
      resetNewMessageCount();
      if (listener != null) {
         listener.newMessage(newMessageCount, getUnopenedMessageCount(), getMessageCount());
      }
	}
	
	public void reset() {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(METADATA_TABLE_NAME, null, null);
		db.delete(MESSAGE_TABLE_NAME, null, null);
      resetNewMessageCount();
      if (listener != null) {
         listener.newMessage(newMessageCount, getUnopenedMessageCount(), getMessageCount());
      }
	}
	
	private boolean isRttOrEmergencyMessage(MessageMetaData metaData) {
	   boolean rttMessage = false;
	   if (metaData != null && ("!!!Request to Talk!!!".equals(metaData.summary) 
			   || "!!!Emergency Call!!!".equals(metaData.summary))
			   && username != null && username.equals(metaData.from) 	// ignore requests from the same user only
			   && metaData.group != null								// ignore individual requests
			   && metaData.type == 1) {
	      rttMessage = true;
	   }
	   return rttMessage;
	}
	
	private static class MessagesHelper extends SQLiteOpenHelper {

		public MessagesHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Debugger.i(TAG, "Creating message database");
			String sql = "CREATE TABLE "
				+ METADATA_TABLE_NAME	+ " ("
				+ BaseColumns._ID 			+ " INTEGER PRIMARY KEY,"
				+ "msgfrom"					+ " TEXT,"
				+ "msggroup" 				+ " TEXT,"
				+ "timestamp" 				+ " INTEGER,"
				+ "type" 				    	+ " INTEGER,"
				+ "status"					+ " INTEGER," // 0: unread, 1: read
				+ "summary"					+ " TEXT,"
				+ "tocontacts"				+ " TEXT,"
				+ "total"					+ " INTEGER,"
				+ "received"				+ " INTEGER,"
				+ "opened"					+ " INTEGER);";
			db.execSQL(sql);
			
 			sql = "CREATE TABLE "
				+ MESSAGE_TABLE_NAME	+ " ("
				+ BaseColumns._ID 			+ " INTEGER PRIMARY KEY,"
				+ "sender"					+ " TEXT,"
				+ "receiverGroup" 			+ " TEXT,"
				+ "receiverContacts" 		+ " TEXT,"
				+ "timestamp" 				+ " INTEGER,"
				+ "type" 				    + " INTEGER,"
				+ "message"					+ " TEXT,"
				+ "image"					+ " TEXT);";
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Debugger.w(TAG, "Upgrading message database from version " 
						+ oldVersion + " to " + newVersion + ", which will destroy all old data");
			
			db.execSQL("DROP TABLE IF EXISTS " + MESSAGE_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + METADATA_TABLE_NAME);
			onCreate(db);
		}
	}
}
