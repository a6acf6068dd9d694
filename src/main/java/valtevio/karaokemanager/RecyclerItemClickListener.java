/*
 * Turns touch gestures on a RecyclerView into row callbacks. A GestureDetector decides whether a
 * touch sequence was a single tap or a long press, and the child view under the touch point gives
 * the adapter position, which is passed as a String. Taps are reported from onInterceptTouchEvent
 * and long presses from the detector's callback.
 */
package valtevio.karaokemanager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Tells the listener which row of a RecyclerView was tapped or long pressed, passing the row's
 * adapter position as a String.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, String position);

        void onLongItemClick(View view, String position);
    }

    private OnItemClickListener listener;
    private GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, final OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true when the finger lifts lets onInterceptTouchEvent recognise a
                // completed tap.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                // A long press over empty space below the rows finds no child and reports nothing.
                if (child != null)
                    listener.onLongItemClick(child, String.valueOf(recyclerView.getChildAdapterPosition(child)));
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        // An event reaches the detector only when it lands on a row, because of the short-circuit.
        // True comes back only for the UP of a tap, for example DOWN then UP on the same row
        // within the tap timeout.
        if (child != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, String.valueOf(view.getChildAdapterPosition(child)));
            // Consuming the event stops the row itself from also handling the tap.
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
