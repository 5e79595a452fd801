/*
 * Holds either an AnimationComposition value or an error. equals holds when this value is non-null
 * and equals the other's, or when both errors are non-null with the same toString, such as two
 * IOExceptions with message x. Two empty results are equal only if they are the same instance.
 */
package com.tapsdk.tapad;

import java.util.Arrays;

public final class Result<V>
{
    public final V value;
    public final Throwable error;

    @Override
    public final boolean equals( Object obj )
    {
        if ( this == obj )
        {
            return true;
        }
        if ( !( obj instanceof Result<?> ) )
        {
            return false;
        }
        Result<?> result = (Result<?>) obj;
        V v = this.value;
        if ( v != null && v.equals( result.value ) )
        {
            return true;
        }
        Throwable th = this.error;
        if ( th != null && result.error != null )
        {
            return th.toString().equals( result.error.toString() );
        }
        return false;
    }

    @Override
    public final int hashCode()
    {
        return Arrays.hashCode( new Object[]{ value, error } );
    }

    public Result( AnimationComposition animationComposition )
    {
        this.value = (V) animationComposition;
        this.error = null;
    }

    public Result( Throwable th )
    {
        this.error = th;
        this.value = null;
    }
}
