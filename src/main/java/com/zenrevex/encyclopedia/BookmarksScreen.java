/*
 * Shows the saved bookmarks as a list where a tap opens a term's definition and a long press or a
 * horizontal fling reveals a delete button on that row. onStart calls fillData, which opens the
 * preferences helper, queries all bookmarks, installs a new BookmarksCursorAdapter, and closes
 * both the old cursor and the helper. Each delete reopens the helper and calls fillData again, so
 * the list is rebuilt rather than edited in place. A home or exit result from a started screen is
 * passed on to this screen's caller by finishing this screen.
 */
package com.zenrevex.encyclopedia;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrevex.encyclopedia.actionbar.ActionBarListActivity;

import java.lang.reflect.Field;

@SuppressLint("NewApi")
public class BookmarksScreen extends ActionBarListActivity {
	/**
	 * Database helper that openAdapter opens lazily and closeAdapter sets back to null. A null
	 * value therefore means no connection is open, and fillData leaves it null after each rebuild.
	 */
	protected PrefsDbAdapter adapter = null;
	final String mimeType = "text/html";
	final String encoding = "UTF-8";
	protected ProgressDialog pDiag = null;
	private final Object diagSynch = new Object();
	General gn = new General();
	View.OnTouchListener gestureListener;
	
	private Term selectedTerm;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	private static Cursor myCursor;
	/**
	 * Cursor behind the list that fillData last installed. onFling moves it to the flung row to
	 * read column 2, so it must stay the cursor the list is bound to.
	 */
	private static Cursor mTermsCursor;
	private static Cursor mDefsCursor;
	private static String sLastSelectedHost = "";

	private Context cntx;

	// Swipe globals
	private static final int SWIPE_MAX_OFF_PATH = 250;
	/**
	 * Pixel thresholds for MyGestureDetector.onFling. A fling counts when it travels more than 120
	 * px sideways at over 200 px per second and drifts no more than 250 px vertically.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private static int iOrientation;
	/**
	 * Display width in pixels, read in onCreate. hideShowDeleteButton gives the text column this
	 * width, or 80 px less while the delete button shows.
	 */
	private static int iScreenWidth;
	private static int iScreenHeight;
	
	/**
	 * The null check makes a second call harmless, and the next openAdapter call creates a fresh
	 * helper.
	 */
	private void closeAdapter() {
		if (adapter != null) {
			adapter.close();
			adapter = null;
		}
	}
	
	/**
	 * Rebuilds the list from the bookmarks table and closes the previous list's cursor. The helper
	 * is closed in the finally block even after a failure. An exception is only logged, so the
	 * previous list adapter stays in place.
	 */
	public void fillData() {
		try {
			openAdapter();
			Log.d("FillData", "Fetching bookmarks");
			// Replacing the static cursor here keeps onFling reading from the same rows the new
			// adapter shows.
			mTermsCursor = adapter.fetchAllBookmarks();
			Log.d("FillData", "Got " + mTermsCursor.getCount() + " results!");
			
        	BookmarksCursorAdapter adp = new BookmarksCursorAdapter(cntx, mTermsCursor);
        	// The old cursor is closed only after the new adapter is installed, so the list never
        	// points at a closed cursor.
        	CursorAdapter old = (CursorAdapter) getListAdapter();
        	setListAdapter(adp);
        	if (old != null)
        		old.getCursor().close();
		} catch (Exception e) {
			Log.d("FillData", e.toString());
		} finally {
			closeAdapter();
		}
	}
	
	/**
	 * Uses reflection to set ViewConfiguration's private menu-key flag to false, which makes the
	 * action bar draw its overflow button even on devices with a menu key. If the field does not
	 * exist, getDeclaredField throws, and the exception is only printed.
	 */
	private void getOverflowMenu() {

	     try {
	        ViewConfiguration config = ViewConfiguration.get(this);
	        Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
	        if(menuKeyField != null) {
	            menuKeyField.setAccessible(true);
	            menuKeyField.setBoolean(config, false);
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Shows or hides the delete button on the row at adapter position iIndex, resizes the text
	 * column, and wires the button to delete sIdxTerm.
	 */
	private void hideShowDeleteButton(Boolean bShow, final String sIdxTerm, int iIndex) {
		int iButtonVisibility = 0;
		int iRowWidth = 0;
    	if (bShow) {
    		iButtonVisibility = View.VISIBLE;
    		iRowWidth = iScreenWidth - 80;
    	} else {
    		iButtonVisibility = View.GONE;
    		iRowWidth = iScreenWidth;
    	}

		final AbsListView list = getListView();
		// pointToPosition gives adapter positions, but getChildAt counts visible children. For
		// example, position 12 with position 10 at the top is child 2.
		final int pos = iIndex - list.getFirstVisiblePosition();
		final View listRow = list.getChildAt(pos);

		// resize layout
    	RelativeLayout layout = (RelativeLayout) listRow.findViewById(R.id.rlBookmarkRow);
    	LinearLayout layout2 = (LinearLayout) listRow.findViewById(R.id.llBookmarkDef);
    	// The text column is removed and added back so that its new width and fixed height take
    	// effect. On a 480 px screen that is 400 px with the button and 480 px without.
    	layout.removeView(layout2);
    	layout2.setLayoutParams(new LinearLayout.LayoutParams(iRowWidth,98));
    	layout.addView(layout2);
    	
    	Button btnDelete = (Button) listRow.findViewById(R.id.btnDelete);        	
    	btnDelete.setVisibility(iButtonVisibility);
    	
    	// fillData runs even when the delete throws, so the list is refreshed and the helper
    	// opened here is closed again.
    	btnDelete.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			try {
    				openAdapter();
    				adapter.deleteBookmark(sIdxTerm);
    			} catch (Exception e) {
    				Log.d("btnDelete", e.toString());
    			}
    			
    			fillData();
    		}
    	});
	}
	
	/**
	 * Finishes this screen with the same code when a child screen returns RESULT_HOME or
	 * RESULT_EXIT, passing the request down the back stack. Any other result leaves this screen
	 * open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Browse.RESULT_HOME) {
			// go back - result code 111 was returned
			setResult(Browse.RESULT_HOME);
			finish();
		}
		else if (resultCode == Browse.RESULT_EXIT) {
			// close app
			setResult(Browse.RESULT_EXIT);
			finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmarks);
		
	    // Show the home icon as an "up" button in the action bar.
	    setUpHomeIcon();
	    
		// Stored for fillData and openAdapter, which build adapters from it.
		cntx = this;
		
		// The size and orientation are kept in statics shared by every instance and are refreshed
		// on each onCreate.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
        iOrientation = display.getOrientation();
        iScreenWidth = display.getWidth();  // deprecated
        iScreenHeight = display.getHeight();  // deprecated
        gn.iOrientation = iOrientation;
		
		// The action bar and its overflow menu exist only from Honeycomb onward.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			getOverflowMenu();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.nav_book, menu);
		
		// Each menu title is wrapped in a span that colors the whole text white.
		for (int i = 0; i < menu.size(); i++) {
		    MenuItem item = menu.getItem(i);
		    SpannableString s = new SpannableString(menu.getItem(i).getTitle().toString());
		    s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
		    item.setTitle(s);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * onStop closes nothing, so the list's cursor lives until this point or until the next
	 * fillData replaces it.
	 */
	@Override
	protected void onDestroy() {
		closeAdapter();
		if (getListAdapter() != null)
			((CursorAdapter) getListAdapter()).getCursor().close();
		super. onDestroy();
	}

	/**
	 * Opens screens within the package by class name, and the Up button finishes this screen.
	 * Exceptions from starting an activity are only logged.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		Intent newActivity = new Intent();
		final int itemId = item.getItemId();
		
		try {
			switch (itemId) {
			case R.id.mnuHelp:
				newActivity.setClassName(Constants.PACKAGE_NAME, Constants.PACKAGE_NAME + ".HelpScreen");
				startActivity(newActivity);
				break;
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the Action Bar.
                finish();
                return super.onMenuItemSelected(featureId, item);
			case R.id.mnuRecentLookUp:
				newActivity.setClassName(Constants.PACKAGE_NAME, Constants.PACKAGE_NAME + ".HistoryScreen");
				startActivity(newActivity);
				break;
			case R.id.mnuHome:
				newActivity.setClassName(Constants.PACKAGE_NAME, Constants.PACKAGE_NAME + ".Browse");
				startActivity(newActivity);
				break;
			default:
				startActivity(newActivity);
			}
		} catch (Exception e) {
			Log.d("onMenuItemSelected", e.toString());
		}
		
		return false;
	}
	
	/**
	 * The list is rebuilt on every start, so bookmarks changed in other screens show on return.
	 */
	@Override
	protected void onStart() {
		super.onStart();
        fillData();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Creates and opens a helper only when none is open, so repeated calls reuse the same
	 * connection. Callers close it through closeAdapter, which fillData does in its finally block.
	 */
	private void openAdapter() throws SQLException {
		if (adapter == null) {
			adapter = new PrefsDbAdapter(this.cntx);
			adapter.open();
		}
	}
	
	/**
	 * Sorts a fling into a left or right swipe and toggles the delete button on the row where the
	 * finger went down.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				// A fling that drifts more than 250 px vertically is treated as a scroll and
				// rejected.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;

				final AbsListView myList = getListView();

				// e1 is the touch-down point and e2 is where the finger lifted. Going from x=300
				// to x=150 travels 150 px, more than 120, so it counts as right to left and hides
				// the button. Any exception is swallowed, and the method returns true.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
		    		// right to left swipe
					mTermsCursor.moveToPosition(myList.pointToPosition((int) e1.getX(), (int) e1.getY()));
		    		hideShowDeleteButton(false, mTermsCursor.getString(2), myList.pointToPosition((int) e1.getX(), (int) e1.getY()));
				} else if	(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE &&  Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
		    		// left to right swipe
					mTermsCursor.moveToPosition(myList.pointToPosition((int) e1.getX(), (int) e1.getY()));
		    		hideShowDeleteButton(true, mTermsCursor.getString(2), myList.pointToPosition((int) e1.getX(), (int) e1.getY()));
				}
			} catch (Exception e) {
			}

			return true;
		}
	}

	/**
	 * getActionBar is only available from Honeycomb, so older devices skip this step.
	 */
	private void setUpHomeIcon() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
	        getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	/**
	 * Binds each bookmark row and owns the one delete button shown at a time, its fade animations,
	 * and the timer that hides it.
	 */
	class BookmarksCursorAdapter extends CursorAdapter {
 
        /**
         * Fills in the term and synopsis and tags the row with a Term built from the current
         * cursor row. Because rows are recycled, the touch, click and long-press handlers are
         * attached again on every bind.
         */
        @Override
        public void bindView(View view, Context cntx, final Cursor cur) {
        	TextView tvTerm = (TextView) view.findViewById(R.id.tvTerm);
        	String sTerm = "";
        	sTerm = cur.getString(cur.getColumnIndex("term"));
        	// Strips "amp;", so an escaped "R&amp;D" shows as "R&D". Any other "amp;" in the text
        	// is removed as well.
        	if (sTerm.contains("amp;")) {
        		sTerm = sTerm.replace("amp;","");
        	}
            tvTerm.setText(sTerm);
            final TextView tvSynopsis = (TextView) view.findViewById(R.id.tvSynopsis);
        	String sSynopsis = cur.getString(cur.getColumnIndex("dispdef"));
        	// Only CRLF pairs are removed, so "a\r\nb" becomes "ab", while a lone newline stays.
        	sSynopsis = sSynopsis.replaceAll("\r\n", "");
        	if (sSynopsis.contains("amp;")) {
        		sSynopsis = sSynopsis.replace("amp;","");
        	}
            tvSynopsis.setText(sSynopsis);           

        	Term t = new Term(cur);
        	view.setTag(t);
        	view.setOnTouchListener(gestureListener);
        	view.setOnClickListener(
        		new View.OnClickListener() {
        			public void onClick(final View v) {
        				try {
        					Intent newActivity = new Intent();
    						newActivity.setClassName(Constants.PACKAGE_NAME, Constants.PACKAGE_NAME + ".DefineScreen");
    						// putExtra accepts this object, so Term implements Serializable or
    						// Parcelable.
    						newActivity.putExtra("LOOKUPTERM", (Term)v.getTag());
    			            startActivity(newActivity);
        				} catch (Exception e) {
        					Log.d("Web== onListItemClick ==", e.toString());
        				}
     
        			}
        		}
        	);
        	
        	view.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(final View rowView) {				        	
		        	// Only the last long-pressed row's button is kept, and hideDeleteButton acts
		        	// on that one, so another row's button still showing is hidden first.
		        	if (deleteButton != null && deleteButton != rowView.findViewById(R.id.btnDelete))
		        		hideDeleteButton.run();
		        	deleteButton = (Button) rowView.findViewById(R.id.btnDelete);
		        	deleteButton.getBackground().setColorFilter(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP));
		            setActive(deleteButton);

		            deleteButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
			    			try {
			    				// The Term is read from the row's tag when the button is clicked,
			    				// so the delete uses the row's latest binding.
			    				Term t = (Term)rowView.getTag();
			    				openAdapter();
			    				adapter.deleteBookmark(t.getIdxTerm());
			    				fillData();
			    			} catch (Exception e) {
			    				Log.d("btnDelete", e.toString());
			    			}
						}
        			});
		            // Returning true consumes the long press, so the row's click handler does not
		            // run when the finger lifts.
		            return true;
				}});
        }

        /**
         * CursorAdapter calls bindView again after newView, so each fresh row is bound twice.
         */
        @Override
        public View newView(Context cntx, Cursor cur, ViewGroup parent) {
            View v = View.inflate(cntx, R.layout.bookmarks_row, null);
            bindView(v, cntx, cur);
            return v;
        }
        
		View vView;
		/**
		 * The single delete button currently shown. It is shared across all rows and replaced on
		 * each long press.
		 */
		private Button deleteButton;
		private GestureDetector gestureDetector;
		View.OnTouchListener gestureListener;
		
		private final int DURATION = 3000;
		private final int ANIMATION_TIME = 300;	
        private final Handler mHandler = new Handler();
		/**
		 * Fades out and hides whichever button deleteButton refers to when the runnable runs.
		 * Removing its own callbacks drops any other pending run.
		 */
		private final Runnable hideDeleteButton = new Runnable() {
			public void run() {
				deleteButton.startAnimation(mFadeOut);
				deleteButton.setVisibility(View.GONE);
				mHandler.removeCallbacks(hideDeleteButton);
			}
		};

		private final Animation mFadeIn = new AlphaAnimation(0, 1);
		private final Animation mFadeOut = new AlphaAnimation(1, 0);
		public BookmarksCursorAdapter(Context context, Cursor cur)
		{
			super(context,cur);
			// Fade-ins and fade-outs both last 300 ms.
			mFadeIn.setDuration(ANIMATION_TIME);
			mFadeOut.setDuration(ANIMATION_TIME);
			gestureDetector = new GestureDetector(context, new MyGestureDetector());
			// Each row hands its touches to the detector in list coordinates, which onFling reads.
			// A fling is cancelled for the row, so it neither clicks nor long-presses.
			gestureListener = new View.OnTouchListener() {
				public boolean onTouch(View row, MotionEvent event) {
					MotionEvent e = MotionEvent.obtain(event);
					// Touch coordinates are relative to the row, and the offset turns them into
					// list coordinates for pointToPosition. For example, y=20 in a row whose top
					// is 200 becomes 220. The copy leaves the original event unchanged.
					e.offsetLocation(row.getLeft(), row.getTop());
					if (gestureDetector.onTouchEvent(e))
						event.setAction(MotionEvent.ACTION_CANCEL);
					return false;
				}
			};
		}
	
	
		// for swipe events
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_MIN_DISTANCE = 120;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	
		/*
		* Shows the delete button and schedules it to hide again
		*/
		public void setActive(Button button)
		{
			// The fade-in plays only when the button is hidden, so a repeated long press does not
			// replay it.
			if (button.getVisibility() != View.VISIBLE) {
				button.startAnimation(mFadeIn);
			}
			
			button.setVisibility(View.VISIBLE);
			// Removing the pending hide first restarts the 3000 ms countdown instead of stacking a
			// second one.
			mHandler.removeCallbacks(hideDeleteButton);
			mHandler.postDelayed(hideDeleteButton, DURATION);
		}
    }
}
