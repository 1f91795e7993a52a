/*
 * Provides map helpers: equality through entry sets, text rendering in the form {k=v, k2=v2}, and
 * two shared Function constants that pull the key or the value out of a Map.Entry.
 */
package com.google.common.collect;

import java.util.Map;
import base.Function;

public abstract class z_2
{
    /**
     * The same instance is equal to itself. Any other Map is equal when its entry set equals a's
     * entry set. A non-Map object is never equal.
     */
    static boolean a( final Map<?, ?> a, final Object object )
    {
        if ( a == object )
        {
            return true;
        }
        else if ( object instanceof Map )
        {
            final Map<?, ?> o = ( Map<?, ?> ) object;
            return a.entrySet().equals( o.entrySet() );
        }
        else
        {
            return false;
        }
    }

    static Function b()
    {
        return a_2.KEY;
    }

    static String c( final Map<?, ?> a )
    {
        // The builder comes from h_2.a, which is given the entry count.
        final StringBuilder sb = h_2.a( a.size() );
        sb.append( '{' );

        // The first flag keeps the ", " separator off the front: two entries render as {a=1, b=2},
        // and an empty map renders as {}.
        boolean first = true;
        for ( final Map.Entry<?, ?> entry : a.entrySet() )
        {
            if ( !first )
            {
                sb.append( ", " );
            }
            first = false;
            sb.append( entry.getKey() ).append( '=' ).append( entry.getValue() );
        }
        return sb.append( '}' ).toString();
    }

    static Function d()
    {
        return a_2.VALUE;
    }

    /**
     * Each constant casts its argument to Map.Entry, so calling apply on anything else throws
     * ClassCastException.
     */
    private enum a_2 implements Function
    {
        KEY
                {
                    @Override
                    public Object apply( final Object a )
                    {
                        return c( ( Map.Entry<?, ?> ) a );
                    }

                    public Object c( final Map.Entry<?, ?> a )
                    {
                        return a.getKey();
                    }
                },
        VALUE
                {
                    @Override
                    public Object apply( final Object x )
                    {
                        return c( ( Map.Entry<?, ?> ) x );
                    }

                    public Object c( final Map.Entry<?, ?> a )
                    {
                        return a.getValue();
                    }
                };

    }
}
