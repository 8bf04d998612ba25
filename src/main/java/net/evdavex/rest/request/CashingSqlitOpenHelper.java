package net.evdavex.rest.request;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.fenvazo.book.saoudi.Contact;
import net.fenvazo.book.saoudi.LogResult;

public class CashingSqlitOpenHelper extends SQLiteOpenHelper {

 
    // Database Version
    private static final int DATABASE_VERSION = 3;
 
    // Database Name
    private static final String DATABASE_NAME = "PhoneBookEgyptDB";
 
    static  CashingSqlitOpenHelper mInstance = null;
    //table names
    private final String NUMBERS_TABLE = "NumbersTable";
    private final String NAMES_TABLE   = "NamesTable";
    //numbers table columns keys
	private  String NUMBER_ID_KEY = "number_id";
	private final String NUMBER_DATE_KEY = "number_date";
	private final String NUMBER_KEY = "number";
	private final String NUMBER_CALL_SEARCH_FLAG_KEY = "call_search"; // source of the last search
	
	//names table columns
	private final String ID_KEY = "id";
	private final String NAME_ID_KEY = "name_id";
	 private String NAME_NUMBER_ID_KEY = "name_number_id";
	private final String NAME_KEY = "name";
	private String NAME_NUMBER_KEY = "name_number";
	
	
    private final String [] NUMBERS_TABLE_COLUMS 
    		= new String [] {NUMBER_ID_KEY,NUMBER_DATE_KEY,NUMBER_KEY,NUMBER_CALL_SEARCH_FLAG_KEY};
    private final String [] NAMES_TABLE_COLUMS 
    		= new String [] {NAME_ID_KEY,NAME_NUMBER_ID_KEY,NAME_KEY,NAME_NUMBER_KEY};
	private final String CREATE_NUMBERS_TABLE = "CREATE TABLE "+ NUMBERS_TABLE + "(" + 
							NUMBER_ID_KEY  + " INTEGER PRIMARY KEY ,"
							+ NUMBER_DATE_KEY + " TEXT , " 
							+ NUMBER_KEY + " TEXT ,"
							+ NUMBER_CALL_SEARCH_FLAG_KEY + " INTEGER DEFAULT 0 )";
	
	private final String CREATE_NAMES_TABLE   = "CREATE TABLE "+ NAMES_TABLE + "(" 
							+ NAME_ID_KEY + " INTEGER PRIMARY KEY ,"
							+ NAME_NUMBER_ID_KEY + " INTEGER, "
							+ NAME_KEY + " TEXT, "
							+ NAME_NUMBER_KEY + " TEXT )";
	
	private final String TAG = "CashingDataBase";
	
	SQLiteDatabase db;
    private CashingSqlitOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        db = getWritableDatabase();
    }
   
    public static CashingSqlitOpenHelper getInstance(Context ctx ){
    	if(mInstance == null){
    		mInstance = new CashingSqlitOpenHelper(ctx);
    	}
    	
		return mInstance;
    }
    
	@Override
    public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_NUMBERS_TABLE);
		db.execSQL(CREATE_NAMES_TABLE);
		Log.d(TAG +" CreateNumbersTable", CREATE_NUMBERS_TABLE);
		Log.d(TAG +" CreateNamesTable", CREATE_NAMES_TABLE);
	}
	 				
	/** Add number to the database */
	   public int AddNumber(String mNumber ,int callSearchFlag ) {
		  DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		  Date mDate = Calendar.getInstance().getTime();
		  String dateStr =  df.format(mDate);
		  Log.d(TAG+" NumberRecordTime", dateStr);
		   ContentValues values = new ContentValues();
		   values.put(NUMBER_DATE_KEY, dateStr);
		   values.put(NUMBER_KEY, "966"+ mNumber);
		   values.put(NUMBER_CALL_SEARCH_FLAG_KEY, callSearchFlag);
		   
		   openConnection();
		   int newId =(int) db.insertWithOnConflict(NUMBERS_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE); 
		   Log.d(TAG+"Number" , "Added");
		   return newId ;
	   }
	   
	   /** return id of the  number if it found on the database or returns -1 if NOT FOUND
	    * it returns -2 if number found on database but is expired and removes the data
	    * belongs to this number from the database */
	   public int checkNumberExistence(String CheckedNumber){
		   int numID = -1;
		   openConnection();
		   Cursor cursor;
			 cursor = db.query(NUMBERS_TABLE, NUMBERS_TABLE_COLUMS, 
		    		   NUMBER_KEY+"=?", new String[]{"966"+CheckedNumber}, null, null, null);
		   		
		    if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst() ){
		    	Log.d(TAG +" NumberExistence" ,"Found");
		    	String numDate = cursor.getString(cursor.getColumnIndex(NUMBER_DATE_KEY));
				 numID =cursor.getInt(cursor.getColumnIndex(NUMBER_ID_KEY));
		    	
		    	if(net.fenvazo.book.saoudi.Number.calculateDuration(numDate) > 0){
		    		//if number is not new delete all names related to this number
		    		removeNum(numID);
		    		numID = -2;
		    	}
		    }
		    cursor.close();
		    return numID;
	   }
	  
	   /** add more than one name to a number inside the name table 
	    * mNameNumberID is the id of the number which the names related to it found in the numbers Table"*/
	   public void  AddNumberNamesList(List<Contact> mUserNamesList , int mNameNumberID ,String mNameNumber){
		  openConnection();
		   ContentValues values = new ContentValues();
		   for(int iName =  0 ; iName < mUserNamesList.size() ; iName++){
			   
			   values.put(NAME_ID_KEY, mUserNamesList.get(iName).id);
			   values.put(NAME_KEY, mUserNamesList.get(iName).name);
			   values.put(NAME_NUMBER_ID_KEY, mNameNumberID);
			   values.put(NAME_NUMBER_KEY,"966"+ mNameNumber);
			   try{
			   db.insertWithOnConflict(NAMES_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			   Log.d(TAG+" NumberName" ,"Added");
			   }catch(Exception e){
				   Log.d("", e.toString());
			   }
		   }
		}
	   
	   /** Requests data from Data base According to User Number Input
	    * If the Requested number Found in Data base number table that 
	    * means that this number has names related to already stored in 
	    * database returns all this names related to the search number */
	   public List<Contact> getNumberNamesList(String number) {
		   openConnection();
		   List<Contact> namesList = null;
			Cursor cursor;
			String numDate;
			int numID; 
		    cursor = db.query(NUMBERS_TABLE, NUMBERS_TABLE_COLUMS, 
		    		   NUMBER_KEY+"=?", new String[]{"966"+number}, null, null, null);
		   if(cursor != null && cursor.getCount() > 0 && cursor.moveToFirst() ){
			
			    numDate = cursor.getString(cursor.getColumnIndex(NUMBER_DATE_KEY));
				numID =cursor.getInt(cursor.getColumnIndex(NUMBER_ID_KEY));
				if(net.fenvazo.book.saoudi.Number.calculateDuration(numDate) > 0 ){
					removeNum(numID);
				}else{
					Contact mContact;
					String mQuery = 
					"SELECT * FROM "+ NAMES_TABLE + " a INNER JOIN "+ NUMBERS_TABLE +
					" b ON a."+NAME_NUMBER_ID_KEY+ "=b."+NUMBER_ID_KEY +" WHERE b."+NUMBER_ID_KEY+ "=?";

					Cursor namesCursor = db.rawQuery(mQuery, new String[]{ String.valueOf(numID) });
					if(namesCursor != null && namesCursor.getCount() > 0 && namesCursor.moveToFirst() ){
						   namesList = new ArrayList<Contact>();
						   do {
							   mContact = new Contact();
							   mContact.id = String.valueOf(namesCursor.getInt(0));
							   mContact.name = namesCursor.getString(2);
							   namesList.add(mContact);
						   }while (namesCursor.moveToNext());
					}	
					namesCursor.close();
				}//end else
			}//end if numberCursor
		    cursor.close();
			return namesList;
		}
	   /** gets all number with last name results*/
		  public List<LogResult> getLogResults() {
			  openConnection();
			  List<LogResult> logResultsList = new ArrayList<LogResult>();
			  String mQuery = 
					  "SELECT * FROM "+ NUMBERS_TABLE +" a INNER JOIN "+ NAMES_TABLE +
					  " b ON a."+NUMBER_KEY+ "=b."+NAME_NUMBER_KEY +" GROUP BY "+ NUMBER_DATE_KEY + " ORDER BY length(name), " + 
					  				NUMBER_DATE_KEY + " DESC";
			  Cursor namesCursor = db.rawQuery(mQuery, new String[]{  });

			 	if(namesCursor != null && namesCursor.getCount() > 0){
			 		if(namesCursor.moveToFirst() ){
				 		LogResult logResult;
				 		do {
				 			logResult = new LogResult();
				 			logResult.id = namesCursor.getInt(namesCursor.getColumnIndex(NUMBER_ID_KEY));
				 			logResult.number = namesCursor.getString(namesCursor.getColumnIndex(NUMBER_KEY));
				 			logResult.name = namesCursor.getString(namesCursor.getColumnIndex(NAME_KEY));
				 			logResult.date = namesCursor.getString(namesCursor.getColumnIndex(NUMBER_DATE_KEY));
				 			logResult.callSearchFlag = namesCursor.getInt(namesCursor.getColumnIndex(NUMBER_CALL_SEARCH_FLAG_KEY));
				 			logResultsList.add(logResult) ;
				 		}while (namesCursor.moveToNext());
				 	}
			 	}	
			   
			   namesCursor.close();
			return logResultsList;
		}
	   
	   /** Remove number and all Names related to it buy using container id*/
	   public void removeNum(int NumberID) {
		   openConnection();
		  db.delete(NUMBERS_TABLE, NUMBER_ID_KEY+"=?", new String[]{String.valueOf(NumberID)});
		  db.delete(NAMES_TABLE, NAME_NUMBER_ID_KEY+"=?", new String[]{String.valueOf(NumberID)});
	   }
	   
	   /** Remove number and all Names related to it by using phone number 
	    * to give opportunity for the cursor to find out that there is a remaining data 
	    * related to this number if the user make logRemove Button click */
	   public void logRemoveNum(int NumberID , String number) {
		   openConnection();
		    Cursor cursor;
		    cursor = db.query(NUMBERS_TABLE, NUMBERS_TABLE_COLUMS, 
		    		   NUMBER_KEY+"=? ", new String[]{number}, null, null, null);
		    if(cursor != null && cursor.getCount() > 0  && cursor.moveToFirst() ){
				if(cursor.getCount() == 1){
					  removeNum(NumberID);
				}else{
					  db.delete(NUMBERS_TABLE, NUMBER_ID_KEY+"=?", new String[]{String.valueOf(NumberID)});
				}
					
			} 
		    cursor.close();
	   }
	   
	   public void clearNamesTable(){
		   openConnection();
		   db.delete(NAMES_TABLE, null, null);
	   }
	   
	   public void clearNumbersTable(){
		   openConnection();
		   db.delete(NUMBERS_TABLE, null, null);
	   }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	String numberAlert = "ALTER TABLE "+ NUMBERS_TABLE +" ADD COLUMN "+NUMBER_CALL_SEARCH_FLAG_KEY + " INTEGER DEFAULT 0 ";
    	String nameAlert   = "ALTER TABLE "+ NAMES_TABLE +" ADD COLUMN "+NAME_NUMBER_KEY + " TEXT ";
    	if(2 > oldVersion){
    		db.execSQL(numberAlert);
    	}
    	if(3 > oldVersion ){
    		db.execSQL(nameAlert);
    	}
    }
    
    public void closeConnection(){
    	if(db != null && db.isOpen()){
    		db.close();
    	}
    }
    
    private void openConnection(){
    	if(!db.isOpen() || db == null){
    		db = this.getWritableDatabase();
    	}
    }
	
}
