package com.zalvivan.corelibrary.animation;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Plays an interpolation backwards: at input t it gives what the wrapped interpolator gives at
 * 1 - t, so an animation runs from its end to its start.
 * 
 * @class ReverseInterpolator
 */
public class ReverseInterpolator implements Interpolator
{
    private Interpolator mInterpolator;

    /**
     * Reverses the linear interpolation.
     */
    public ReverseInterpolator()
    {
        this(new LinearInterpolator());
    }

    public ReverseInterpolator(Interpolator interpolator)
    {
        mInterpolator = interpolator;
    }

    @Override
    public float getInterpolation(float input)
    {
        return mInterpolator.getInterpolation(1.0f - input);
    }
}
