package com.draralin.pureplayer.player;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns a touch stream into a tap or a drag. A drag gets its axis from the larger of the two
 * distances once it has gone past the touch slop; onMove then reports the direction along that axis
 * and the distance from where the finger went down, which is never negative.
 */
public abstract class OnSwipeTouchListener implements View.OnTouchListener {

    public enum Direction {LEFT, RIGHT, UP, DOWN}

    protected float initialX;
    protected float initialY;

    private Direction mDirection;

    public abstract void onMove(Direction direction, float distance);

    public abstract void onClick();

    public abstract void onAfterMove();

    public abstract void onBeforeMove(Direction direction);

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        float dx = event.getX() - initialX;
        float dy = event.getY() - initialY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialX = event.getX();
                initialY = event.getY();
                mDirection = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDirection == null) {
                    if (Math.max(Math.abs(dx), Math.abs(dy)) < ViewConfiguration.get(view.getContext()).getScaledTouchSlop())
                        break;
                    mDirection = direction(Math.abs(dx) > Math.abs(dy), dx, dy);
                    onBeforeMove(mDirection);
                }
                boolean horizontal = mDirection == Direction.LEFT || mDirection == Direction.RIGHT;
                onMove(direction(horizontal, dx, dy), Math.abs(horizontal ? dx : dy));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDirection != null)
                    onAfterMove();
                else if (event.getActionMasked() == MotionEvent.ACTION_UP)
                    onClick();
                mDirection = null;
                break;
        }
        return true;
    }

    private static Direction direction(boolean horizontal, float dx, float dy) {
        if (horizontal)
            return dx < 0 ? Direction.LEFT : Direction.RIGHT;
        return dy < 0 ? Direction.UP : Direction.DOWN;
    }
}
