/*
 * Shows a floating, draggable overlay window listing the contacts found for a phone number, filled
 * from the "mobile_number" and "contacts_results" intent extras. onCreate inflates the layout and
 * adds the overlay to the WindowManager; onStartCommand then fills the number, the first name and
 * the list, or dismisses the overlay when there is nothing to show. start() launches the service
 * and arms a timer that dismisses the overlay after thirty seconds. cancelResult is the shared
 * exit path used by the timer, the close button and onDestroy, and the screen gravity comes from a
 * saved preference.
 */
package net.evdavex.rest.request;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.fenvazo.book.saoudi.Contact;
import net.fenvazo.book.saoudi.IncommingCallResultAdapter;
import net.fenvazo.book.saoudi.R;

public class ResultsService extends Service {
    WindowManager windowManager;
	LinearLayout ll ;
    ImageView chatHead;
    ImageView  chatHead2;
    WindowManager.LayoutParams params ;
    List<Contact> usersList ;
    String mobileNumber;
    String usersStr;
    ListView usersListView;
    TextView nameTxt , mobileText;
    Context context;
    /**
     * Gravity flags chosen by setPosition; it must be set before the window parameters are built
     * in onCreate.
     */
    int position;
    //timer to cancel notification
    Timer timer ;
    /**
     * Auto-dismiss delay in milliseconds (30 000 ms).
     */
    private long duration = 30 * 1000;
    
    /**
     * Stores ctx for the later cancelResult call, asks the system to start the service, then
     * schedules a single delayed task that dismisses the overlay and cancels the task itself.
     */
    public void start(Context ctx , Intent intent){
    	context = ctx ;
    	ctx.startService(intent);
    	timer = new Timer();
    	timer.schedule(new TimerTask() {
			@Override
			public void run() {
				cancelResult(context);
				cancel();
				
			}
		}, duration);
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Not used
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// The intent can be null, in which case the views keep their current content.
    	if(intent!=null){
	    	mobileNumber = intent.getStringExtra("mobile_number");
	    	usersStr = intent.getStringExtra("contacts_results");
	    	usersList = null;
	    	// usersList stays null when the extra is empty, which sends control to the dismiss
	    	// branch below.
	    	if(!TextUtils.isEmpty(usersStr)){
	    		usersList = Contact.ParseToUsersList(usersStr);
	    	}
	    	
	    	if(usersList != null && mobileNumber != null && !TextUtils.isEmpty(mobileNumber)){
	    		// Normalises to the international form, e.g. "501234567" becomes "+966501234567";
	    		// a number already starting with "+966" is left as is.
	    		if(!mobileNumber.startsWith("+966")){
	    			mobileNumber = "+966"+mobileNumber;
	    		}
	    		
	    		mobileText.setText(mobileNumber);
	    	    // The header shows only the first contact's name while the list below gets every
	    	    // contact.
	    	    nameTxt.setText(usersList.get(0).name);
	    		usersListView.setAdapter(new IncommingCallResultAdapter(this, R.layout.list_item_incoming_call_results, usersList));
	    	
	    	}else{
	    		// Without results or a number there is nothing to display, so the overlay is
	    		// removed.
	    		cancelResult(context);
	    	}
    	}
        return super.onStartCommand(intent, flags, startId);
    }

    
    
    /**
     * Runs before onStartCommand, so the views that onStartCommand fills already exist.
     */
    public void onCreate() {
        super.onCreate();
        this.windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.incomming_call_toast, null);
		ViewGroup linLayoutRoot = (ViewGroup) layout.findViewById(R.id.toast_Lin_layout_root);
		ImageView closeImageView = (ImageView)layout.findViewById(R.id.imageView1); 
		closeImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelResult(context);
				
			}
		});
		usersListView = (ListView) layout.findViewById(R.id.usersListView);
		nameTxt = (TextView) layout.findViewById(android.support.design.R.id.text);
		mobileText = (TextView) layout.findViewById(R.id.textView1);
		
		 // This wrapper is the view added to the window and moved by dragging, so removal and
		 // touch handling both act on ll.
		 ll = new LinearLayout(this);
	      ll.setOrientation(LinearLayout.VERTICAL);
	      ll.setBackgroundColor(Color.TRANSPARENT);
	      ll.addView(linLayoutRoot);
		
        // TYPE_PHONE draws over other apps, and FLAG_NOT_FOCUSABLE leaves key input to the windows
        // behind the overlay.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        
        LayoutParams lp = linLayoutRoot.getLayoutParams();
        
        setPosition(getApplicationContext());
               
        //Specify the chat head position
        params.gravity = position;
        // The starting offsets come from the root view's layout width and height, applied relative
        // to the chosen gravity.
        params.x = lp.width;
        params.y = lp.height;
        
        //Add the view to the window
        windowManager.addView(ll, params);
        
      //Drag and move chat head using user's touch action.
        try{
        ll.setOnTouchListener(new OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            // On ACTION_DOWN the window position and the raw touch point are saved; on ACTION_MOVE
            // the window moves by the finger's raw delta, e.g. x 0 with a touch at 100 dragged to
            // 160 gives x 60.
            @Override public boolean onTouch(View v, MotionEvent event) {
            	boolean consumed = false;
            	Log.d("onTouch", "onTouch");
            	v.performClick();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //remember the initial position.
                    	consumed = true;
                        initialX = params.x;
                        initialY = params.y;

                        //get the touch location
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                    	consumed = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                    	consumed = true;
                        //Calculate the X and Y coordinates of the view.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);


                        //Update the layout with new X & Y coordinates
                        windowManager.updateViewLayout(ll, params);
                        break;
                }
                // Returning true for down, up and move keeps the following events of the gesture
                // coming to this listener; other actions return false.
                return consumed;
            }
        });
        
        
        }catch(Exception e){
        	
        }
        
    }
	/** Close the incoming call search results dialog toast */
	 public void cancelResult(Context context ){
		 try {
			
			 // The window token is non-null only while ll is attached, so the view is removed
			 // once; setting ll to null sends later calls to the timer branch.
			 if(ll != null &&  ll.getWindowToken() != null){
				windowManager.removeView(ll);
				ll = null;
				Log.d("cancel", "Removed From window");
				this.stopSelf();
			 }else if (timer != null){//if the toast is not visible but the system timer still is up cancel the timer
				 timer.cancel();
				 context.stopService(new Intent(context , ResultsService.class));
				 timer = null;
			 }
			}catch (Exception e) {
			}
	   }
	 /**
	  * Scans the running services and returns true at the first one whose class name equals
	  * className; a null className always yields false.
	  */
	 private boolean isServiceRunning(Activity mContext , String className) {
		    ActivityManager manager = (ActivityManager) mContext.getSystemService(ACTIVITY_SERVICE);
		    boolean isRunning = false;
		    for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
		    	  System.out.println("Service :: "+service.service.getClassName());
		        if (className!= null && className.equals(service.service.getClassName())) {
		            isRunning = true;
		            return isRunning;
		        }
		    }
		    return isRunning;
		} 
	 
	 /**
	  * Preference values 0 and 2 both centre the overlay, 1 puts it at the top, 3 at the bottom,
	  * and any other value at the top.
	  */
	 public void setPosition(Context context){
			int userPreferencePosition = getUserPrefPosition(context);
			switch (userPreferencePosition) {
			case 0:
				position = Gravity.CENTER;
				break;
			case 1:
				position = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
				break;
			case 2:
				position = Gravity.CENTER;
				break;
			case 3:
				position = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
				break;

			default:
				position = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
				break;
			}
	 	}
	  private int getUserPrefPosition(Context ctx){
	     	SharedPreferences pref =  ctx.getSharedPreferences("numberBook", Context.MODE_PRIVATE);
	     	// Reads the preference file "numberBook"; a missing key gives 0, which means centred.
	     	return pref.getInt("result_num_position", 0);
	     }
	  
	  @Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the overlay if it is still attached when the service is stopped by any path.
		cancelResult(context);
	}
 }
