// Stand-in for Realm: io.realm.Realm, the on-device object database. Rows live in memory for the life of
// the process; there is no database file (real Realm needs its native library, which links Android-only
// libraries, and its build-time bytecode transformer).
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Realm implements java.io.Closeable
{
	private static Realm s_default;

	final List<RealmObject> m_rows = new ArrayList<>();

	public interface Transaction
	{
		void execute(Realm realm);
	}

	public static synchronized void init(Context context)
	{
		if (s_default == null)
			s_default = new Realm();
	}

	public static synchronized Realm getDefaultInstance()
	{
		if (s_default == null)
			throw new IllegalStateException("Call Realm.init(Context) before using Realm");
		return s_default;
	}

	/** Runs at once on the calling thread; an exception undoes every change made and is passed on. */
	public synchronized void executeTransaction(Transaction transaction)
	{
		List<RealmObject> rows = new ArrayList<>(m_rows);
		List<Object[]> values = new ArrayList<>();
		for (RealmObject o : rows)
			values.add(o.values(null));
		try
		{
			transaction.execute(this);
		}
		catch (RuntimeException | Error e)
		{
			m_rows.clear();
			for (int i = 0; i < rows.size(); i++)
			{
				rows.get(i).values(values.get(i));
				rows.get(i).m_realm = this;
				m_rows.add(rows.get(i));
			}
			throw e;
		}
	}

	public synchronized <E extends RealmObject> RealmQuery<E> where(Class<E> type)
	{
		return new RealmQuery<>(this, type);
	}

	/** @throws IllegalArgumentException when a row of the type already has this primary key */
	public synchronized <E extends RealmObject> E createObject(Class<E> type, Object primaryKey)
	{
		if (find(type, primaryKey) != null)
			throw new IllegalArgumentException("Primary key value already exists: " + primaryKey);
		try
		{
			E o = type.getDeclaredConstructor().newInstance();
			RealmObject.primaryKeyField(type).set(o, primaryKey);
			return add(o);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Stores an object that is not yet stored, replacing the row with its primary key. */
	public synchronized <E extends RealmObject> E copyToRealmOrUpdate(E object)
	{
		if (object.m_realm == this)
			return object;
		RealmObject old = find(object.getClass(), object.primaryKey());
		if (old != null)
			old.deleteFromRealm();
		return add(object);
	}

	/** Gives an unmanaged copy of a stored object, which stays readable after close. */
	public synchronized <E extends RealmObject> E copyFromRealm(E object)
	{
		try
		{
			@SuppressWarnings("unchecked")
			E copy = (E) object.getClass().getDeclaredConstructor().newInstance();
			copy.values(object.values(null));
			return copy;
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** The stand-in keeps one in-memory instance for the process, so there is nothing to release. */
	@Override
	public void close()
	{
	}

	public synchronized void deleteAll()
	{
		m_rows.clear();
	}

	private RealmObject find(Class<?> type, Object primaryKey)
	{
		for (RealmObject o : m_rows)
		{
			if (o.getClass() == type && Objects.equals(o.primaryKey(), primaryKey))
				return o;
		}
		return null;
	}

	private <E extends RealmObject> E add(E object)
	{
		object.m_realm = this;
		m_rows.add(object);
		return object;
	}
}
