/*
 * Builds an authenticated phone number search and posts it asynchronously. The constructor reads
 * the user id and registration id from the "numberBook" preferences. searchNumber sends the hashed
 * registration id, user id, masked number and fixed fields through PostTask. It relays success or
 * failure to the caller's callback.
 */
package net.evdavex.rest.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.evdavex.utils.RestFulUrls;
import net.evdavex.utils.Utils;
import net.fenvazo.book.saoudi.User;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchRequest {
	
    private final String TAG = this.getClass().getSimpleName();
    private Context context ;
    private SharedPreferences pref;
    private User user;
    private SearchCase searchCase;
	
    
	public SearchRequest(Context ctx ,SearchCase searchCase){
		context = ctx;
		pref = ctx.getSharedPreferences("numberBook", Context.MODE_PRIVATE);
		 user = new User( 
	        		pref.getInt("user_id", 0), 
	        		encodePassword(pref.getString("registration_id", "")) ,
	        		Utils.getUserAccount(ctx)
	        		);
		this.searchCase = searchCase;
	}
	
	public  void searchNumber(String mobile ,final PostResponseCallback callback) { 
         List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
         // The hash is recomputed from preferences on every call rather than taken from user.
         nameValuePairs.add(new BasicNameValuePair("password" , encodePassword(pref.getString("registration_id", "")) ));
         nameValuePairs.add(new BasicNameValuePair("user_id" , user.userId + ""));
         nameValuePairs.add(new BasicNameValuePair("number" , encodeMobileNumber(mobile)+""));
         nameValuePairs.add(new BasicNameValuePair("api_key" , "YOUR_API_KEY"));
         nameValuePairs.add(new BasicNameValuePair("country" , "sa"));
         nameValuePairs.add(new BasicNameValuePair("app_id" , context.getPackageName()));
         
 		PostTask task = new PostTask(RestFulUrls.searchUrl(), new RestTaskCallback() {
 			
 			@Override
 			public void onTaskComplete(String response) {
 				callback.onDataPosted(response);
 			}

			@Override
			public void onTaskNotComplete() {
				callback.onExceptionThrown();
			}
		});
		// Runs asynchronously; onDataPosted receives the raw response and onExceptionThrown
		// signals failure.
		task.execute(nameValuePairs);
	}
	
	public static String encodePassword(String password){
		MessageDigest md;
		String passwordHash = null;
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(password.getBytes());
			// The signum 1 makes the digest a positive number, so the hex string has no minus
			// sign.
			BigInteger hash = new BigInteger(1, md.digest());
			passwordHash = hash.toString(16);
			// Leading zero bytes are dropped by BigInteger, e.g. a digest starting with 0x0a
			// yields 31 hex digits, padded back to 32 with "0".
			while ( passwordHash.length() < 32 ) {
				passwordHash = "0"+passwordHash;
			}
			
		} catch (Exception e) { 
			e.printStackTrace();
		}
		
		// Returns null if hashing throws.
		return passwordHash ;
	} 
	
	/**Masks each digit of the number with a random multiplier, appends the multipliers and Base64-encodes the result*/
	public static String encodeMobileNumber(String mobile) {
		StringBuilder code = new StringBuilder();
		StringBuilder mask = new StringBuilder();
		Random rand = new Random();
		int i = 0 ;
		int m ;
		int maskedDigit ;
		//the 9 digits mobile number without the prefix
		while(i < 9){
			// Multiplier is 1 to 9, never zero.
			m = rand.nextInt(9)+1;
			// Only the first nine characters are read, so mobile must hold at least nine digits
			// without the country prefix.
			int digit = Character.getNumericValue(mobile.charAt(i));
			mask.append(""+m);
			maskedDigit = m*digit;
			
			// One-digit products get a "B" marker, e.g. digit 2 times 4 gives "B8" while 5 times 3
			// gives "15".
			if(maskedDigit < 10){
				code.append("B"+maskedDigit);
			}else{
				code.append(""+maskedDigit);
			}
			i++;
		}
		// The nine multipliers follow the masked digits.
		code.append(mask);
     	Log.d("number before encoding", code.toString());
		try {
			byte [] encoded = Base64.encode(code.toString().getBytes("UTF-8"), Base64.DEFAULT);
			mobile = new String(encoded, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		 // On an encoding failure the unmodified input is returned.
		 return mobile ;
	}
    	 
}
