/*
 * Two helpers that map a list of statuses to a new ArrayList holding one property per status, in
 * list order. A null list is rejected, and an empty list yields an empty result.
 */
package app.contacts.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public abstract class StatusesDataUtilsKt {
    public static final List<Integer> toRecordIds(List<StatusesData> list) {
        Intrinsics.checkNotNullParameter(list, "<this>");
        ArrayList<Integer> arrayList = new ArrayList<>();
        Iterator<StatusesData> it = list.iterator();
        while (it.hasNext()) {
            // A null record id is copied as a null entry rather than skipped.
            arrayList.add(it.next().getRecordId());
        }
        return arrayList;
    }

    public static final List<String> toNames(List<StatusesData> list) {
        Intrinsics.checkNotNullParameter(list, "<this>");
        ArrayList<String> arrayList = new ArrayList<>();
        Iterator<StatusesData> it = list.iterator();
        while (it.hasNext()) {
            arrayList.add(it.next().getName());
        }
        return arrayList;
    }
}
