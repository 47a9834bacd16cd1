package com.LorlaVio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

/**
 * Holds an empty base layout and, below it, a 7-column GridView of buttons whose touches go
 * through a gesture detector.
 */
public class View_Botonera extends RelativeLayout implements AdapterView.OnItemClickListener, View.OnClickListener {

	public interface OnBotoClickListener {
		void onBotoClicked(AdapterView<?> parent, final View view, final int position,final long id);
	}
	
	public static final int NO_GESTURE = 0;
	public static final int LEFT_RIGHT_GESTURE = 1; 
	public static final int UP_DOWN_GESTURE = 2;
	private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	
	private GridView botonera;
	private RelativeLayout base;
	/**
	 * Field initializers run after the super constructor, so getContext() is already available
	 * here.
	 */
	private final GestureDetector botoneraGesture = new GestureDetector(getContext(), new GestureListener());
	private Botonera_Adapter mAdapter;
	
	private int numFiles = 10; // per defecte 10 files
	private int numBotons = 10; // per defecte 10 botons
	private Context context;
	private int gestureType = NO_GESTURE; // tipus de gest actiu
	
	public View_Botonera(Context context) {
		super(context);
		this.context=context; 
		init();
	}

	public View_Botonera(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context; 
		init();
	}

	public View_Botonera(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context; 
		init();
	}

	/**
	 * Establir número de fileres i número de botons
	 * @param files Fileras
	 * @param botons Botons
	 */
	public void setFilesIBotons(int files, int botons) {
		numFiles = files;
		numBotons = botons;
		// init built the grid's adapter with the old counts
		mAdapter = new Botonera_Adapter(this.context, numFiles, numBotons);
		botonera.setAdapter(mAdapter);
	}
	
	private void init() {
		
		base = new RelativeLayout(this.context);
		base.setLayoutParams(new LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		base.setMinimumHeight(50);
		// The GridView's BELOW rule refers to this id, so the two must match.
		base.setId(4);
		this.addView(base);
		
		RelativeLayout.LayoutParams CalendarLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		CalendarLP.bottomMargin = 20;
		CalendarLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		CalendarLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		CalendarLP.addRule(RelativeLayout.BELOW, base.getId()); //adaptar segons el id de la base.
		
		botonera = new GridView(this.context);
		botonera.setLayoutParams(CalendarLP);
		botonera.setVerticalSpacing(4);
		botonera.setHorizontalSpacing(4);
		botonera.setNumColumns(7);
		botonera.setDrawSelectorOnTop(true);
		
		mAdapter = new Botonera_Adapter(this.context, numFiles, numBotons);
		botonera.setAdapter(mAdapter);
		
		botonera.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
		        // This returns true and consumes the touch only when onFling recognises a swipe.
		        // Otherwise the grid handles the touch as usual.
		        return botoneraGesture.onTouchEvent(event);
		    }
		});
		
		this.addView(botonera);
	}
	
	/**
	 * Listener per a quan l'usuari fa click a una posició del calendari
	 */
	public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
	}

	/**
	 * Listener per a quan l'usuari prem una de les botonera botones
	 * (botones de mes anterior i mes segïent)
	 */
	public void onClick(View v) {
		switch(v.getId()) {
			case 1: // Anterior
				
				break;
			case 2: // Següent
				
				break;
			default:
				break;
		}
	}

	// envia a la classe que es faci el refresh
	public void refreshCalendar() {
		// The buttons are refreshed before notifying so that the grid re-reads the updated data.
		mAdapter.refreshBotons();
		mAdapter.notifyDataSetChanged();
	}
    
	// --------------------------------------------------------- GESTURES
	/**
	 * Gestor de gestos
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			
			// gestureType starts as NO_GESTURE and no method of this class changes it, so with the
			// shown code every fling returns false.
			if(gestureType == LEFT_RIGHT_GESTURE)
			{
				// A swipe needs more than 120 px of travel and more than 200 px/s of speed along
				// the same axis, in either direction.
				return (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) ||
		                   (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY);
			}
			else if(gestureType == UP_DOWN_GESTURE)
			{
				return (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) ||
						(e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY);
			}
			else
			{
				return false;
			}
        }
    }
	
	
}
