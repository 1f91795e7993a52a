/*
 * Provides list helpers for equality, first and last index search, and building ArrayLists from
 * iterators. Equality and index search loop by position with get(i) only when the list implements
 * RandomAccess, and walk an iterator otherwise, so sequential lists are not read by repeated
 * positional lookups. The public builders f and g wrap a fresh ArrayList.
 */
package com.google.common.collect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;
import base.Equality;
import base.Preconditions;

public abstract class x_2
{
    /**
     * The identity check runs first, so a list compared with itself returns true without reading
     * any element. Any non-List argument returns false.
     */
    static boolean a( final List a, final Object b )
    {
        if ( b == Preconditions.checkNotNull( a ) )
        {
            return true;
        }
        else if ( !( b instanceof List ) )
        {
            return false;
        }

        final List l = ( List ) b;
        final int s = a.size();
        // A size mismatch returns false before any element is read, e.g. [1,2] against [1,2,3].
        if ( s != l.size() )
        {
            return false;
        }
        else if ( ( a instanceof RandomAccess ) && ( l instanceof RandomAccess ) )
        {
            for ( int i = 0; i < s; i++ )
            {
                final Object f = a.get( i ), t = l.get( i );
                if ( !( Equality.equal( f, t ) ) )
                {
                    return false;
                }
            }

            return true;
        }
        else
        {
            return Iterators.elementsEqual( a.iterator(), l.iterator() );
        }
    }

    /**
     * Returns the index of the first element equal to b, or -1 if there is none.
     */
    static int b( final List a, final Object b )
    {
        if ( a instanceof RandomAccess )
        {
            return x_2.c( a, b );
        }
        else
        {
            final ListIterator i = a.listIterator();
            while ( i.hasNext() )
            {
                if ( Equality.equal( b, i.next() ) )
                {
                    // After next() has returned the match, previousIndex() is that element's
                    // position: a match on the first element gives 0.
                    return i.previousIndex();
                }
            }

            return -1;
        }
    }

    /**
     * Null and non-null searches are split so that equals is never called on a null b. Non-null
     * matches use b.equals(element), so b's own equals decides.
     */
    private static int c( final List a, final Object b )
    {
        final int s = a.size();

        if ( b == null )
        {
            for ( int i = 0; i < s; i++ )
            {
                if ( a.get( i ) == null )
                {
                    return i;
                }
            }
        }
        else
        {
            for ( int i = 0; i < s; i++ )
            {
                if ( b.equals( a.get( i ) ) )
                {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Returns the index of the last element equal to b, or -1 if there is none.
     */
    static int d( final List a, final Object b )
    {
        if ( a instanceof RandomAccess )
        {
            return x_2.e( a, b );
        }
        else
        {
            // The iterator starts past the end, so the first previous() returns the last element.
            final ListIterator li = a.listIterator( a.size() );
            while ( li.hasPrevious() )
            {
                if ( Equality.equal( b, li.previous() ) )
                {
                    // After previous() has returned the match, nextIndex() is its position: in
                    // [x,y,x], searching for x stops at once with nextIndex() 2.
                    return li.nextIndex();
                }
            }

            return -1;
        }
    }

    private static int e( final List a, final Object b )
    {
        if ( b == null )
        {
            // Counts down from size-1 to 0, so an empty list skips the loop and returns -1.
            for ( int i = a.size() - 1; i >= 0; i-- )
            {
                if ( a.get( i ) == null )
                {
                    return i;
                }
            }
        }
        else
        {
            for ( int i = a.size() - 1; i >= 0; i-- )
            {
                if ( b.equals( a.get( i ) ) )
                {
                    return i;
                }
            }
        }

        return -1;
    }

    public static ArrayList f()
    {
        return new ArrayList();
    }

    /**
     * The iterator is consumed, and its remaining elements end up in the new list in iteration
     * order.
     */
    public static ArrayList g( final Iterator iterator )
    {
        final ArrayList list = x_2.f();
        Iterators.addAll( list, iterator );
        return list;
    }
}
