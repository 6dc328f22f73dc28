// Stand-in for Realm: io.realm.RealmResults (the rows a query found; here a copy, not a live view).
package io.realm;

import java.util.ArrayList;

public class RealmResults<E> extends ArrayList<E>
{
}
