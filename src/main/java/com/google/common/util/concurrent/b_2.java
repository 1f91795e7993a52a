/*
 * Attaches callbacks to futures. a registers a Runnable listener on the future, run on the given
 * executor. When it runs, the listener reads the finished result through b and sends it to the
 * callback's onSuccess or onFailure.
 */
package com.google.common.util.concurrent;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import base.Preconditions;
import base.ToStrings;

public abstract class b_2
        extends c_2
{
    public static void a( final ListenableFuture future, final FutureCallback callback, final Executor executor )
    {
        Preconditions.checkNotNull( callback );
        future.addListener( new a_2( future, callback ), executor );
    }

    public static Object b( final Future future )
            throws ExecutionException
    {
        // b may be called only on a completed future. This check sits in front of the read done by
        // e_2.a.
        Preconditions.checkState( future.isDone(), "Future was expected to be done: %s", future );
        return e_2.a( future );
    }

    private static final class a_2
            implements Runnable
    {
        final Future a;
        final FutureCallback b;

        a_2( final Future future, final FutureCallback callback )
        {
            this.a = future;
            this.b = callback;
        }

        @Override
        public void run()
        {
            Object value;

            try
            {
                value = b_2.b( a );
            }
            catch ( final ExecutionException e )
            {
                b.onFailure( e.getCause() );
                return;
            }
            catch ( final RuntimeException | Error e )
            {
                b.onFailure( e );
                return;
            }

            b.onSuccess( value );
        }

        @Override
        public String toString()
        {
            return ToStrings.helper( this ).addValue( b ).toString();
        }
    }
}
